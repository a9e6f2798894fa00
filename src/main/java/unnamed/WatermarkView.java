/*
 * Draws the page background color, then decodes the watermark drawable in RGB_565 on every draw
 * and paints it at x 30, y -5, slightly over the top edge; if the decode fails, only the
 * background is drawn.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class WatermarkView extends ColorView {

	private Context context;

	public WatermarkView( final Context context ) {
		super( context );
		this.context = context;
		this.setColor( this.context.getResources().getColor( R.color.page_back ) );
	}

	@Override
    public void draw( final Canvas canvas ) {
		super.draw(canvas);

		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			final Bitmap mBitmap = BitmapFactory.decodeResource( this.context.getResources(), R.drawable.watermark_170, options );
			if ( mBitmap != null ) canvas.drawBitmap( mBitmap, 30.0f, -5.0f, null );
		} catch ( final Exception e ) {
			// exception when no watermark found
		}
	}
}
