/*
 * Plays video on the inside of a sphere: a SurfaceTexture over an external OES texture is handed
 * out as a Surface in onSurfaceCreated, and whatever is drawn into that Surface is sampled by the
 * fragment shader. onFrameAvailable only raises a flag under the renderer's lock, and onDrawFrame
 * on the GL thread latches the frame, builds the view from drag angles and the head matrix, then
 * draws once or twice. Builder.build must run before the first frame, because it creates the
 * static HeadTracker that onDrawFrame reads. The sensor thread and the GL thread share headMatrix
 * under its own lock.
 */
package com.renrirex.livevr.MD360Player;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.Surface;

import com.renrirex.livevr.utils.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 全景渲染器：视频经外部纹理贴在球体内壁，VR模式下左右两半各画一次；
 * 拖动与头部追踪（旋转矢量传感器）转动视角
 */
public class MD360Renderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Positions go through the combined projection-view matrix. Texture coordinates go through the
     * transform the SurfaceTexture reports for the latched frame, and only xy is kept.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";
    /**
     * The extension directive is needed to declare a samplerExternalOES, which is the only sampler
     * type that can read a GL_TEXTURE_EXTERNAL_OES texture.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    // 拖动一个像素转过的角度
    private static final float TOUCH_SCALE = 0.2f;

    /**
     * Static, so it is shared by every renderer and replaced on each build(). onDrawFrame
     * dereferences it without a check.
     */
    public static HeadTracker mHeadTracker;

    private final IOnSurfaceReadyListener listener;
    private final Sphere sphere = new Sphere();
    private final float[] projectionMatrix = new float[16];
    private final float[] dragMatrix = new float[16];
    /**
     * Rebuilt at the start of every frame and read by drawEye for both eyes.
     */
    final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    /**
     * Guarded by this renderer's monitor. It is set by the frame callback and cleared on the GL
     * thread.
     */
    private boolean updateSurface = false;
    private boolean vrEnabled = false;
    private int program, textureId, width, height;
    private int positionHandle, textureCoordHandle, stMatrixHandle, mvpMatrixHandle;
    /**
     * The angles are in degrees, accumulated by handleTouchEvent and read each frame. prevX and
     * prevY hold the last touch position.
     */
    private float angleX, angleY, prevX, prevY;

    public interface IOnSurfaceReadyListener {
        void onSurfaceReady(Surface surface);
    }

    private MD360Renderer(IOnSurfaceReadyListener listener) {
        this.listener = listener;
        // Identity, so texture coordinates pass unchanged until the first latched frame supplies a
        // transform.
        Matrix.setIdentityM(stMatrix, 0);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public boolean isVRenabled() {
        return vrEnabled;
    }

    public void setVREnabled(boolean enabled) {
        vrEnabled = enabled;
    }

    /**
     * 拖动转动视角：左右拖动绕竖轴，上下拖动绕横轴
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // ACTION_MOVE adds the pixel delta times 0.2 and then falls through to store the new
        // position, so each move is measured from the previous one. For example, a 50 px drag to
        // the right adds 10 degrees to angleX. ACTION_DOWN only resets the position so a new drag
        // does not jump. Down and move return true, and any other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                angleX += (event.getX() - prevX) * TOUCH_SCALE;
                angleY += (event.getY() - prevY) * TOUCH_SCALE;
            case MotionEvent.ACTION_DOWN:
                prevX = event.getX();
                prevY = event.getY();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Geometry is built here on the GL thread, before onDrawFrame reads its buffers.
        sphere.init(48, 1.0f);
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Binds the new name as an external texture and gives it linear filtering for both
        // minification and magnification.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        // Called unconditionally, so the builder must have been given a listener. The producer of
        // frames renders into this Surface.
        listener.onSurfaceReady(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for drawEye. In VR mode the width is split between the eyes.
        this.width = width;
        this.height = height;
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May arrive on another thread. updateTexImage has to run where the GL context is current,
        // so the work is deferred to onDrawFrame.
        updateSurface = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // Several frames arriving between draws collapse into one update of the newest frame.
            // The transform is read after updateTexImage so it matches the latched frame.
            if (updateSurface) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(stMatrix);
                updateSurface = false;
            }
        }
        // The result is Rx(angleY)·Ry(angleX). Multiplied by the head matrix, it means head
        // orientation is applied to the vertices first and the drag rotation after it.
        Matrix.setRotateM(dragMatrix, 0, angleY, 1, 0, 0);
        Matrix.rotateM(dragMatrix, 0, angleX, 0, 1, 0);
        // Same lock the sensor thread holds while writing, so a partly written matrix is never
        // read.
        synchronized (mHeadTracker.headMatrix) {
            Matrix.multiplyMM(viewMatrix, 0, dragMatrix, 0, mHeadTracker.headMatrix, 0);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Stride 12 is three floats of 4 bytes, and stride 8 below is two floats.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, sphere.getPosBuffer());
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, sphere.getUVBuffer());
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        // Uploaded once per frame and shared by both eyes.
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
        // With an odd width such as 1081, each eye gets 540 px and the last column is left
        // undrawn.
        if (vrEnabled) {
            drawEye(0, width / 2);
            drawEye(width / 2, width / 2);
        } else {
            drawEye(0, width);
        }
    }

    /**
     * Recomputes the projection per viewport with a 75° field of view and an aspect of
     * eyeWidth/height. At 1920×1080 that is about 0.889 per eye in VR and 1.778 otherwise. Both
     * eyes use the same viewMatrix.
     */
    private void drawEye(int x, int eyeWidth) {
        GLES20.glViewport(x, 0, eyeWidth, height);
        Matrix.perspectiveM(projectionMatrix, 0, 75, (float) eyeWidth / height, 0.1f, 10f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphere.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, sphere.getIdxBuffer());
    }

    public static class Builder {
        private final Activity activity;
        private IOnSurfaceReadyListener listener;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder listenSurfaceReady(IOnSurfaceReadyListener listener) {
            this.listener = listener;
            return this;
        }

        public MD360Renderer build() {
            // Each build replaces the static tracker. Tracking is not started here; startTracking
            // has to be called separately.
            mHeadTracker = new HeadTracker(activity);
            return new MD360Renderer(listener);
        }
    }

    /**
     * 头部追踪：旋转矢量传感器给出的手机朝向（横屏），转为视角矩阵
     */
    public static class HeadTracker implements SensorEventListener {
        private final SensorManager sensorManager;
        private final float[] sensorMatrix = new float[16];
        private final float[] landscapeMatrix = new float[16];
        /**
         * Identity until the first sensor event, so until then the view follows dragging alone. It
         * is also the lock shared with onDrawFrame.
         */
        final float[] headMatrix = new float[16];

        HeadTracker(Context context) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Matrix.setIdentityM(headMatrix, 0);
        }

        public void startTracking() {
            // Uses the default rotation-vector sensor at game rate. Events come to
            // onSensorChanged.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
        }

        public void stopTracking() {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(sensorMatrix, event.values);
            // With the 16-element array the rotation comes in 4×4 form. The remap treats the
            // device's Y axis as X and its negative X as Y, which suits a phone held sideways.
            SensorManager.remapCoordinateSystem(sensorMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, landscapeMatrix);
            // 按列主序读取即为转置（世界到手机）；再把球体的竖轴（y）转到世界的竖轴（z）
            synchronized (headMatrix) {
                Matrix.rotateM(headMatrix, 0, landscapeMatrix, 0, 90, 1, 0, 0);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
