/*
 * Drives a subtitle style panel made of a palette of text colors, a size seek bar, a
 * background-opacity seek bar and a toggle that shows or hides the opacity controls. Each user
 * change is written to the SubtitleTouchHandler settings and mirrored on previewText so the sample
 * matches. Opacity changes are followed by updateBackground. The background color contrasts with
 * the text: white behind black text, black behind any other color. Its alpha comes from the
 * opacity percentage via blendAlpha. ColorAdapter binds the PALETTE swatches and routes clicks
 * into the settings and applyColor.
 */
package app.subtitle;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.context.AppContext;
import app.player.page.DialogHost;
import app.playlist2.FileUtils;
import app.util.ViewInflater;

import player.videoplayer.xdplayer.R;

public class SubtitleStylePanel implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Signed ARGB ints: -1 is opaque white and -16777216 is 0xff000000, opaque black, the one
     * entry drawn with an outline and given white shadow and background.
     */
    public static final int PALETTE[] = {-1, -16777216, -68352, -6607420, -16728005, -5307012, -12486925, -16717827, -25344,
            -16746299, -196553, -36864};
    public SubtitleStylePanel.ColorAdapter colorAdapter;
    public boolean suppressCallbacks;
    /**
     * Only when true does the toggle also reset opacity to 100 or 0.
     */
    public boolean alphaEnabled;
    public View rootView;
    public TextView previewText;
    public TextView sizeLabel;
    public SeekBar sizeSeekBar;
    public TextView alphaLabel;
    public SeekBar alphaSeekBar;
    public Switch enabledSwitch;
    public SubtitleTouchHandler settings;
    public DialogHost listener;

    public void applyColor(int color) {
        this.previewText.setTextColor(color);
        // The shadow contrasts with the text: white for black text, black otherwise.
        this.previewText.setShadowLayer(this.previewText.getShadowRadius(), this.previewText.getShadowDx(), this.previewText.getShadowDy(), color == 0xff000000 ? 0xffffffff : 0xff000000);
        // Reads settings.textColor rather than the argument; ColorAdapter.onClick calls
        // settings.applyTextColor before this.
        this.previewText.setBackgroundColor(blendAlpha(this.settings.textColor, this.settings.backgroundOpacity));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // INVISIBLE, not GONE, so hiding the controls keeps their layout space.
        alphaSeekBar.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        alphaLabel.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        if (alphaEnabled) {
            // On gives 100 and off gives 0; setProgress reports fromUser false, so
            // onProgressChanged then only refreshes the label and preview.
            int opacity = isChecked ? 100 : 0;
            settings.backgroundOpacity = opacity;
            settings.updateBackground();
            alphaSeekBar.setProgress(opacity);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (seekBar == this.sizeSeekBar) {
            if (fromUser) {
                // Progress is offset by 15, so 0 gives 15sp and 10 gives 25sp.
                int size = value + 15;
                settings.applyTextSize(size);
                previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }

            // Runs for changes made from code too, so setProgress also updates the label.
            sizeLabel.setText(String.valueOf(value + 15));
        } else if (seekBar == this.alphaSeekBar) {
            if (fromUser) {
                // blendAlpha treats this value as a percentage.
                this.settings.backgroundOpacity = value;
                this.settings.updateBackground();
            }

            this.alphaLabel.setText(String.valueOf(value));
            this.previewText.setBackgroundColor(blendAlpha(this.settings.textColor, this.settings.backgroundOpacity));
        }

    }

    public SubtitleStylePanel(SubtitleTouchHandler settings, DialogHost listener) {
        this.colorAdapter = new SubtitleStylePanel.ColorAdapter();
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * Uses the color only to pick a contrast: black gets white, anything else black. Alpha is
     * 255*opacity/100, e.g. 50 gives 127, so white text at 50 yields 0x7f000000; values above 100
     * wrap through the 0xff mask, e.g. 101 gives alpha 1.
     */
    public static int blendAlpha(int color, int opacity) {
        color = color == 0xff000000 ? 0xffffffff : 0xff000000;
        return ((255 * opacity / 100) & 0xff) << 24 | color & 0xffffff;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public final View itemRoot;
        public final View swatchLayout;
        public final ImageView swatchImage;

        public ColorViewHolder(View root) {
            super(root);
            itemRoot = root;
            swatchLayout = root.findViewById(R.id.layout);
            swatchImage = (ImageView) swatchLayout.findViewById(R.id.item);
        }
    }

    public class ColorAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * Starts at 0, which matches no PALETTE entry, so no swatch shows as selected until a
         * click.
         */
        public int selectedColor;
        /**
         * 2dp in pixels, used as start padding on every swatch but the first.
         */
        public final int itemPadding;

        @Override
        public int getItemCount() {
            return PALETTE.length;
        }

        public ColorAdapter() {
            this.itemPadding = FileUtils.dpToPx(AppContext.application, 2.0F);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            ImageView swatch = colorHolder.swatchImage;
            Drawable drawable;
            int color = PALETTE[position];
            if (color != 0xff000000) {
                drawable = new ColorDrawable(color);
            } else {
                // Black gets a 1px white stroke so the swatch still has a visible edge.
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(color);
                gd.setStroke(1, 0xffffffff);
                drawable = gd;
            }
            swatch.setImageDrawable(drawable);
            colorHolder.swatchLayout.setSelected(this.selectedColor == PALETTE[position]);
            // The tag carries the color so onClick can read it back as an Integer.
            colorHolder.swatchLayout.setTag(PALETTE[position]);
            colorHolder.swatchLayout.setOnClickListener(this);
            colorHolder.itemRoot.setPaddingRelative(position == 0 ? 0 : itemPadding, 0, 0, 0);
        }

        @Override
        public void onClick(View view) {
            // Clicking the already-selected color does nothing; equals compares the boxed tag with
            // the autoboxed selectedColor.
            if (view.getTag() instanceof Integer && !view.getTag().equals(this.selectedColor)) {
                this.selectedColor = (Integer) view.getTag();
                // A full rebind moves the selected state from the old swatch to the new one.
                this.notifyDataSetChanged();
                settings.applyTextColor(this.selectedColor);
                settings.updateBackground();
                applyColor(this.selectedColor);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(ViewInflater.inflate(parent, R.layout.subtitle_color_item, parent, false));
        }
    }
}
