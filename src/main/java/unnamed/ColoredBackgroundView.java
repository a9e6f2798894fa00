/*
 * A color view filled with the page background color resource, which is set once in the
 * constructor.
 */
package unnamed;

import android.content.Context;

import com.norvotix.base.R;

public class ColoredBackgroundView extends ColorView {
	
	public ColoredBackgroundView( final Context context ) {
		super( context );
		this.setColor( context.getResources().getColor( R.color.page_back ) );
	}
}
