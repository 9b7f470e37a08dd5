/*
 * Draws a half-full VerticalProgressBar, 24 by 300 pixels, into an offscreen bitmap and checks
 * that at least one pixel is no longer transparent.
 */
package zp.videoplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerticalProgressBarTest {
    @Test
    public void barPaintsInsideItsBounds() {
        VerticalProgressBar bar = new VerticalProgressBar(new ContextThemeWrapper(TestVideos.app(), R.style.AppTheme));
        bar.setMax(100);
        bar.setProgress(50);
        bar.measure(View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 24, 300);
        Bitmap bitmap = Bitmap.createBitmap(24, 300, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int painted = 0;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 24; x++) {
                // A new ARGB_8888 bitmap starts at 0, fully transparent, so any nonzero pixel came
                // from the bar's draw.
                if (bitmap.getPixel(x, y) != 0) {
                    painted++;
                }
            }
        }
        assertTrue("painted pixels: " + painted, painted > 0);
    }
}
