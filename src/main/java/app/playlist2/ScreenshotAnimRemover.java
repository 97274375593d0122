/*
 * Plays the screenshot animation on a preview image, then removes the image from its container.
 * The removal is posted on the container's message queue and delayed by the animation's duration.
 */
package app.playlist2;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import player.videoplayer.xdplayer.R;

public final class ScreenshotAnimRemover implements Runnable {
   public final ViewGroup container;
   public final ImageView imageView;

   public ScreenshotAnimRemover(ImageView imageView, ViewGroup container) {
      this.imageView = imageView;
      this.container = container;
   }

   @Override
   public void run() {
      // Loaded with the container's context, since the runnable holds no context of its own.
      Animation animation = AnimationUtils.loadAnimation(this.container.getContext(), R.anim.screenshot_anim);
      this.imageView.startAnimation(animation);
      // The preview is removed once the animation has had its time.
      this.container.postDelayed(new Runnable() {
         @Override
         public void run() {
            container.removeView(imageView);
         }
      }, animation.getDuration());
   }
}
