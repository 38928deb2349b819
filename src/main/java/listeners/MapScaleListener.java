package listeners;

import com.lanrorix.inregata.Views.VirtuaMap;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of the map, kept between a tenth and ten times.
 */
public final class MapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	public final VirtuaMap map;

	public MapScaleListener(VirtuaMap map)
	{
		this.map = map;
	}

	@Override public boolean onScale(ScaleGestureDetector detector)
	{
		// Clamped to 0.1 to 10: a factor of 8 scaled by 2 gives 16, which is kept at 10.
		map.scaleFactor = Math.max(0.1f, Math.min(map.scaleFactor * detector.getScaleFactor(), 10f));
		map.invalidate();
		// Returning true marks this step as consumed, so the detector's next factor is relative to
		// it.
		return true;
	}
}
