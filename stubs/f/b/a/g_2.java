// Stand-in for the rating-dialog library (obfuscated as f.b.a.g_2), which no registry here serves:
// title, RatingBar and later/never buttons built in code; a rating below the threshold opens a
// feedback form, at or above it the store link. show() shows on every n-th call, never after "never".
package f.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class g_2 extends Dialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    static final String PREFS = "rating_dialog", COUNT = "show_count", NEVER = "never";
    final c cfg;
    LinearLayout rate, form;
    Button never, submit;
    EditText edit;

    g_2(c cfg) {
        super(cfg.context);
        this.cfg = cfg;
    }

    SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void show() {
        SharedPreferences p = prefs();
        if (p.getBoolean(NEVER, false)) return;
        int n = p.getInt(COUNT, 0) + 1;
        p.edit().putInt(COUNT, n < cfg.sessions ? n : 0).apply();
        if (n >= cfg.sessions) super.show();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context ctx = getContext();
        LinearLayout root = column(ctx);
        rate = column(ctx);
        form = column(ctx);
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (cfg.icon != null) {
            ImageView icon = new ImageView(ctx);
            icon.setImageDrawable(cfg.icon);
            rate.addView(icon);
        }
        TextView title = new TextView(ctx);
        title.setText(cfg.title);
        if (cfg.titleColor != 0) title.setTextColor(ctx.getColor(cfg.titleColor));
        rate.addView(title);
        RatingBar bar = new RatingBar(ctx);
        bar.setNumStars(5);
        bar.setStepSize(1);
        if (cfg.starColor != 0) bar.setProgressTintList(ColorStateList.valueOf(ctx.getColor(cfg.starColor)));
        bar.setOnRatingBarChangeListener(this);
        rate.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button(rate, cfg.later, cfg.laterColor);
        never = button(rate, cfg.never, cfg.neverColor);
        TextView formTitle = new TextView(ctx);
        formTitle.setText(cfg.formTitle);
        form.addView(formTitle);
        edit = new EditText(ctx);
        edit.setHint(cfg.hint);
        form.addView(edit);
        submit = button(form, cfg.submit, 0);
        button(form, cfg.cancel, 0);
        form.setVisibility(View.GONE);
        root.addView(rate);
        root.addView(form);
        setContentView(root);
    }

    Button button(LinearLayout parent, String text, int colorRes) {
        Button b = new Button(getContext());
        b.setText(text);
        if (colorRes != 0) b.setTextColor(getContext().getColor(colorRes));
        b.setOnClickListener(this);
        parent.addView(b);
        return b;
    }

    static LinearLayout column(Context ctx) {
        LinearLayout l = new LinearLayout(ctx);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    /** Every button closes the dialog. */
    @Override
    public void onClick(View v) {
        if (v == never) prefs().edit().putBoolean(NEVER, true).apply();
        if (v == submit && cfg.feedbackListener != null) cfg.feedbackListener.a(edit.getText().toString());
        dismiss();
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        boolean cleared = rating >= cfg.threshold;
        if (cfg.ratingListener != null) cfg.ratingListener.a(rating, cleared);
        if (cleared) {
            if (cfg.storeLink != null) getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cfg.storeLink)));
            dismiss();
        } else {
            rate.setVisibility(View.GONE);
            form.setVisibility(View.VISIBLE);
        }
    }

    public static class c {
        final Context context;
        Drawable icon;
        int sessions = 1, titleColor, laterColor, neverColor, starColor;
        float threshold = 3;
        String title, later, never, formTitle, hint, submit, cancel, storeLink;
        b ratingListener;
        a feedbackListener;

        public c(Context context) {
            this.context = context;
        }

        public interface a {
            void a(String feedback);
        }

        public interface b {
            void a(float rating, boolean thresholdCleared);
        }

        public c E(Drawable v) { icon = v; return this; }
        public c O(int v) { sessions = v; return this; }
        public c P(float v) { threshold = v; return this; }
        public c Q(String v) { title = v; return this; }
        public c R(int v) { titleColor = v; return this; }
        public c L(String v) { later = v; return this; }
        public c G(String v) { never = v; return this; }
        public c M(int v) { laterColor = v; return this; }
        public c H(int v) { neverColor = v; return this; }
        public c D(String v) { formTitle = v; return this; }
        public c B(String v) { hint = v; return this; }
        public c C(String v) { submit = v; return this; }
        public c A(String v) { cancel = v; return this; }
        public c N(int v) { starColor = v; return this; }
        public c K(String v) { storeLink = v; return this; }
        public c J(b v) { ratingListener = v; return this; }
        public c I(a v) { feedbackListener = v; return this; }

        public g_2 z() {
            return new g_2(this);
        }
    }
}
