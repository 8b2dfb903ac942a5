/*
 * Shows a live preview of a camera supplied by the caller. The view registers itself as its own
 * surface holder's callback, starts the preview once the surface exists, and restarts it on the
 * same holder whenever the surface changes.
 */
package i9.goldbrick.i9launcher.launcher;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    String logTag = "TAG";

    /**
    * Surface view that shows the preview of the given camera.
    */
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d(logTag, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	// Without a surface there is nothing to draw on, so the change is ignored.
    	if (this.holder.getSurface() == null){
			return;
        }
    	// The preview is stopped before the display is set again. Any exception here is ignored so
    	// the restart below still runs.
    	try {
			camera.stopPreview();
		} catch (Exception e){
			
		}
    	try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.d(logTag, "Error starting camera preview: " + e.getMessage());
		}
    }
}
