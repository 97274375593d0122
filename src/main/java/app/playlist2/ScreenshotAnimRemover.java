package app.playlist2;

import android.view.ViewGroup;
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
      this.imageView.setAnimation(AnimationUtils.loadAnimation(this.container.getContext(), R.anim.screenshot_anim));
      this.container.removeView(this.imageView);
   }
}
