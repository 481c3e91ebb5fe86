/*
 * Abstract canvas whose only constructor forwards the key-suppression flag to the scalable canvas
 * setup.
 */
package game.canvas;

public abstract class ScalableGameCanvasBase extends ScalableGameCanvas {
	
	protected ScalableGameCanvasBase(boolean suppressKeys) {
		super(suppressKeys);
	}
}
