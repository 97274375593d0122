/*
 * Two-step click handler for the player's gesture guide. The first click turns the title into "got
 * it" and swaps the three icons and their labels to rewind, pause/play and fast-forward. Any later
 * click runs nextAction. The title view's tag records which step has been shown.
 */
package app.playlist2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import player.videoplayer.xdplayer.R;

public final class GuideClickListener implements View.OnClickListener {
   public final View guideView;
   public final ImageView forwardIcon;
   public final ImageView playPauseIcon;
   public final ImageView rewindIcon;
   public final Runnable nextAction;
   public final TextView title;

   public GuideClickListener(TextView title, ImageView rewindIcon, ImageView playPauseIcon, ImageView forwardIcon, View guideView, Runnable nextAction) {
      this.title = title;
      this.rewindIcon = rewindIcon;
      this.playPauseIcon = playPauseIcon;
      this.forwardIcon = forwardIcon;
      this.guideView = guideView;
      this.nextAction = nextAction;
   }

   @Override
   public void onClick(View view) {
      // A null tag means the first page is still showing; setting any object marks that the second
      // page has been reached.
      if (this.title.getTag() == null) {
         this.title.setTag(new Object());
         this.title.setText(R.string.got_it);
         AppUtils.setImageResourceSafe(this.rewindIcon, R.mipmap.guide_fast_rewind);
         AppUtils.setImageResourceSafe(this.playPauseIcon, R.mipmap.guide_pause_play);
         AppUtils.setImageResourceSafe(this.forwardIcon, R.mipmap.guide_fast_forward);
         ((TextView)this.guideView.findViewById(R.id.tv_help_brightness)).setText(R.string.rewind);
         ((TextView)this.guideView.findViewById(R.id.tv_help_progress)).setText(R.string.pause_play);
         ((TextView)this.guideView.findViewById(R.id.tv_help_sound)).setText(R.string.fast_forward);
      } else {
         // Runs only after the second page is already visible.
         this.nextAction.run();
      }

   }
}
