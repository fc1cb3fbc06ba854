/** The app's tests draw as the device does: YUV frames need RGB_565 bitmaps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package object.vstc2.client;

import org.robolectric.annotation.GraphicsMode;
