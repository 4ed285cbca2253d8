/*
 * Light handler that drives the LED by setting the camera's flash mode to torch. The camera is
 * opened on a dedicated Looper thread while the calling thread waits up to two seconds on mLock.
 * The preview starts only once both an open camera and a surface holder are present; whichever of
 * initCamera and surfaceCreated comes last triggers setupCameraPreview. initialized() then answers
 * any pending device check and, if the handler has been resumed, turns the torch on. onPause
 * releases the camera and resets the state, after which the activity finishes.
 */
package com.motorola.dlight;

import android.hardware.Camera;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class DroidLightWithCamera implements ILightHandler {

    private SurfaceView mSurface = null;
    private IUiInterface mUi = null;
    /**
     * Intended torch state that toggleLightStatus flips; updateScreen shows the camera's actual
     * flash mode instead.
     */
    private boolean lightStatus = false;
    private Camera mCamera = null;
    private Looper mLooper = null;
    /**
     * The looper thread notifies this lock after Camera.open, to wake the thread waiting in
     * syncLock.
     */
    private final Object mLock = new Object();
    /**
     * Read from the camera only when the preview starts; while it is null, the torch methods do
     * nothing and isDeviceOk returns false.
     */
    private Camera.Parameters mParams = null;
    private SurfaceHolder mHolder = null;
    /**
     * Moves from uninitialized to initializing when the looper thread starts, and to initialized
     * once mCamera is set; quitLooper returns it to uninitialized.
     */
    private enum CameraState{
        uninitialized,
        initializing,
        initialized
    }
    private CameraState mCameraState = CameraState.uninitialized;
    /**
     * Set to true only by initialized(); once it is true, setupCameraPreview returns at once.
     */
    private boolean mInitialized = false;
    /**
     * Set when checkDevice runs before the preview is ready, so that initialized() answers the
     * check later.
     */
    private boolean mPendingCheck = false;
    /**
     * Lets initialized() turn the torch on when the preview becomes ready after onResume has
     * returned.
     */
    private boolean mResumed = false;
    public DroidLightWithCamera(SurfaceView surface, IUiInterface ui) {
        mSurface = surface;
        mUi = ui;
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // Fixes the preview surface at 480×320, both in the layout and in the holder's buffer
        // size.
        lp.width = 480;
        lp.height = 320;
        mSurface.setLayoutParams(lp);
        mSurface.getHolder().setFixedSize(480, 320);
        // Push-buffer surfaces are the type camera previews used on older Android versions.
        mSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        SurfaceHolder.Callback sfHolderCb = new MySfHolderCb();
        mSurface.getHolder().addCallback(sfHolderCb);
     }



    private void setupCameraPreview() {
        if (mInitialized ) {
            return;
        }

        // Needs both the surface holder and an open camera; the caller that arrives second
        // performs the setup.
        if (mHolder != null) {
            if (mCameraState == CameraState.initialized) {
                try {
                    mParams = mCamera.getParameters();
                    Log.d(Common.TAG, "Preview Size = " + Integer.toString(mParams.getPreviewSize().width) + " x " + Integer.toString(mParams.getPreviewSize().height));
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();
                    mCamera.setErrorCallback(new CameraErrorCallback());
                    // Marks the preview ready, then answers a pending check and turns the torch on
                    // if the handler is resumed.
                    initialized();
                } catch (IOException exception) {
                    Log.e(Common.TAG, "Failed to set the preview display", exception);
                }
            }
        }
    }





    @Override
    public void onResume() {
        mResumed = true;
        initCamera();
        // If the preview is not ready yet, initialized() turns the torch on later.
        if (mInitialized) {
            lightStatus = true;
            setCameraTorch(lightStatus);
            updateScreen();
        }
    }

    @Override
    public void onPause() {
        // Releases the camera; DroidLight finishes the activity right after this call.
        quitLooper();
    }

    private boolean setCameraTorch(boolean status) {
        boolean bRet = false;

        if (mCamera == null) {
            Log.v(Common.TAG, "Failed to open Camera");
        } else if (mParams != null) {
            // Without torch mode the activity is asked to close.
            if (!isTorchAvailable(mParams)) {
                Log.v(Common.TAG, "HAL not supporting Torch mode");
                // tell the activity to stop if HAL not supporting;
                mUi.reportIncapable();
            } else {
                 Log.v(Common.TAG, "Setting Torch " + status);
                    if (status) {
                        mParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        mParams.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    }
                // Changes to the parameters take effect only when they are applied back to the
                // camera.
                mCamera.setParameters(mParams);
                bRet = true;
            }
        }
        return bRet;
    }

    public boolean getCameraTorch() {
        boolean bRet = false;

        if (mCamera == null) {
            Log.v(Common.TAG, "Failed to open Camera");
            // Resets the state to uninitialized so that the next initCamera tries to open the
            // camera again.
            quitLooper();
        } else if (mParams != null) {
            if (!isTorchAvailable(mParams)) {
                Log.v(Common.TAG, "HAL not supporting Torch mode");
            } else {
                String mode = mParams.getFlashMode();
                if (mode != null) {
                    Log.v(Common.TAG, "Camera mode " + mode);
                    // Only the exact torch mode counts as on; off, auto and the other flash modes
                    // all return false.
                    bRet = mode.equals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                }
            }
        }

        return bRet;
    }

    public boolean isDeviceOk() {
        if (mParams == null) {
            // Null parameters mean the preview never started, and this is reported as incapable.
            return false;
        } else {
            return  isTorchAvailable(mParams);
        }
    }

    private boolean isTorchAvailable(Camera.Parameters param) {
        boolean bRet = false;
        List<String> modes = param.getSupportedFlashModes();
        // no flash modes at all on devices without a flash
        if (modes == null) {
            return bRet;
        }
        // Returns true as soon as torch appears in the supported list.
        for (String mode : modes) {
           if (mode.equals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH)) {
               bRet = true;
               break;
           }
        }
        return bRet;
    }
    private void initLooper() {
        Log.v(Common.TAG, "start looper");
        Thread loop = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Log.v(Common.TAG, "start loopRun");
                // mLooper and mCamera are set on this thread; the waiting thread reads them after
                // it is woken.
                mLooper = Looper.myLooper();
                // Opening the camera on a looper thread means camera callbacks are delivered
                // through this thread's looper.
                mCamera = Camera.open();
                synchronized (mLock) {
                    mLock.notify();
                }
                // Blocks until quitLooper calls quit, then the thread ends.
                Looper.loop();
                Log.v(Common.TAG, "initializeMessageLooper: quit.");
            }
        };
        loop.start();
    }


    private void syncLock() throws Exception {
        synchronized (mLock) {
            // Waits at most 2000 ms and returns on either a notify or the timeout without saying
            // which, so initCamera checks mCamera afterwards.
            mLock.wait(2 * 1000);
        }
    }



    private void initCamera() {
        if (mCameraState == CameraState.uninitialized) {
            // Only a call made while uninitialized starts a looper thread; later calls reuse the
            // camera that is already open.
            mCameraState = CameraState.initializing;

            // open the camera on a dedicated looper thread and wait for it
            initLooper();
            try {
                syncLock();
            } catch (Exception e) {
                e.printStackTrace();
                // If the wait is interrupted, the looper and camera are released and the state
                // goes back to uninitialized.
                quitLooper();
            }
        }
        // Without a camera the state stays as it is, so the preview setup is not attempted.
        if (mCamera != null) {
            mCameraState = CameraState.initialized;
        }
        // Returns without doing anything unless a holder exists and the camera is initialized.
        setupCameraPreview();

    }



    private void initialized() {
        mInitialized = true;
        // Answers a checkDevice call that was made before the preview was ready.
        if (mPendingCheck) {
            mUi.deviceCheckDone(isDeviceOk());
        }
        if (mResumed) {
            lightStatus = true;
            setCameraTorch(lightStatus);
            updateScreen();
        }
    }

    private void quitLooper() {
        if (mLooper != null) {
            // Makes Looper.loop return, which ends the camera thread.
            mLooper.quit();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setErrorCallback(null);
            mCamera.release();
            mCamera = null;
        }
        // The next onResume or checkDevice opens the camera again from the start.
        mCameraState = CameraState.uninitialized;
    }

    private final class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {

        @Override
        public void onError(int error, android.hardware.Camera camera) {
            // Errors are only logged; the camera is not reopened.
            Log.e(Common.TAG, "Camera error code is: " + error);
        }
    }

    private final class MySfHolderCb implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
               Log.v(Common.TAG, "Surface Change..." + holder);
               // Only stores the new holder; starting the preview is left to surfaceCreated and
               // initCamera.
               mHolder = holder;
           }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
           mHolder = holder;
           Log.v(Common.TAG, "Surface Created..." + holder);
           setupCameraPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(Common.TAG, "Surface Destroyed..." + holder);
        }
    }


    private void updateScreen() {
        if (mUi != null) {
            // Shows the flash mode the camera reports, not the value of lightStatus.
            mUi.updateScreen(getCameraTorch());
        }
    }

    @Override
    public void onConfigurationChanged() {
        updateScreen();
    }

    @Override
    public void toggleLightStatus() {

        if (lightStatus) {
            lightStatus = false;
        } else {
            lightStatus = true;
        }
        // The result is ignored; updateScreen then shows whatever mode the camera actually has.
        setCameraTorch(lightStatus);
        updateScreen();
    }



    @Override
    public void checkDevice() {
        // Opens the camera if needed; mInitialized is true here only if the preview is already
        // running.
        initCamera();
        if (mInitialized) {
            if (mUi != null) {
                mUi.deviceCheckDone(isDeviceOk());
            }
        } else {
            // The answer is deferred until initialized() runs after the surface is created.
            mPendingCheck = true;
        }
    }

}
