/*
 * Plays a video file or http stream with MediaPlayer into a SurfaceTexture bound to a GL texture,
 * and forwards player and frame events to native code through a stored native pointer. The
 * constructor registers the listeners and sets the data source. If the source fails, the player is
 * released, so every later call returns its failure value and getError gives the reason. The usual
 * order is createVideoOutput, setCppPointer, prepare, then play after the native side hears
 * OnPrepared. Each OnBufferChanged is followed by updateTexture and getTextureMatrix on the GL
 * thread, and release ends the session.
 */
package com.belnevel.symphony;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class VideoPlayerWithSurface implements 
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener,
        SurfaceTexture.OnFrameAvailableListener
{
    /**
     * Codes read through getError; mCurrentError keeps the latest failure and is set to ERROR_NO
     * only in the constructor, so a later success does not clear it.
     */
    private static final int ERROR_NO                         = 0;
    private static final int ERROR_CAN_NOT_OPEN_FILE          = 1;
    private static final int ERROR_WHILE_SET_DATA_SOURCE      = 2;
    private static final int ERROR_WHILE_PREPARE               = 3;
    private static final int ERROR_WHILE_START_PLAYING        = 4;
    private static final int ERROR_CAN_NOT_CREATE_SURFACETEXTURE  = 10;
    private static final int ERROR_CAN_NOT_CREATE_SURFACE         = 11;

    private static final String LOG_TAG = "SymphonyJava";
    /**
     * Compared with the first four characters of the path, so https URLs also count as network
     * sources; the match is case-sensitive.
     */
    private static final String HTTP_STRING = "http";

    private boolean mCanPrintExceptions;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
	private int mCurrentError;
    /**
     * Zero means no native receiver: every forwarding listener checks it before calling native
     * code, and release sets it back to 0.
     */
    private long mCppPointer = 0;
    private Activity mActivity;
    private boolean mIsLooped = false;

    public VideoPlayerWithSurface(Activity activity, String filePath, boolean canPrintExceptions) {
        mCanPrintExceptions = canPrintExceptions;
        mCurrentError = ERROR_NO;

        mActivity = activity;

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        // On failure the player is dropped here, so methods that need it return false, 0 or -1
        // from then on.
        if (!setDataSource(filePath))
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    // Non-http paths are opened as assets; http paths are passed to the player as is.
    public boolean setDataSource(String path) {
        boolean isAssetSource = HTTP_STRING.compareTo(path.substring(0, 4)) != 0;
        
        AssetFileDescriptor fd = null;
        if (isAssetSource)
        {
            try
            {
                fd = mActivity.getAssets().openFd(path);
            } catch (IOException e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
                mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
                return false;
            }
            if (null == fd)
            {
                if (mCanPrintExceptions)
                    Log.w(LOG_TAG, String.format("openFd( %s ) return null", path));
                mCurrentError = ERROR_CAN_NOT_OPEN_FILE;
                return false;
            }
        }

        try
        {
         if (isAssetSource)
         {
             // openFd yields a descriptor into the package file, so the player must read only the
             // asset's slice from the start offset for its length.
             mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
         } else
         {
             mMediaPlayer.setDataSource(path);
         }
        } catch(Exception e)
        {
            if (mCanPrintExceptions)
                e.printStackTrace();
            mCurrentError = ERROR_WHILE_SET_DATA_SOURCE;
            return false;
         }
        finally
        {
            // The player holds its own copy of the descriptor.
            try
            {
                if (fd != null)
                    fd.close();
            } catch (IOException e)
            {
            }
        }
        return true;
    }

    /**
     * textureId must name a GL texture in the current context. The frame listener makes each
     * decoded frame reach onFrameAvailable, and the Surface wrapping the texture becomes the
     * player's output.
     */
    public boolean createVideoOutput(int textureId) {
        if (null == mMediaPlayer) return false;
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        if (null != mSurfaceTexture)
        {
            mSurface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(mSurface);
            return true;
        }
        if (mCanPrintExceptions)
        {
            Log.e(LOG_TAG, "SurfaceTexture creation FAILED, surfaceTexture = null");
        }
        mCurrentError = ERROR_CAN_NOT_CREATE_SURFACETEXTURE;
        return false;
    }

    public void setCppPointer(final long aCppPointer)
    {
        mCppPointer = aCppPointer;
    }
    
    /**
     * Always returns an empty string.
     */
    public String getJsonMetrics() {
    	return "";
    }

	public int getError()
	{
		return mCurrentError;
	}
	
    public int getCurrentPosition() 
    {
        // With no player, or on error, this gives 0, which reads the same as the start of the
        // video.
        if (null == mMediaPlayer) return 0;

        try
        {
            return mMediaPlayer.getCurrentPosition();
        } catch (Exception e)
        {
            if (mCanPrintExceptions)
                e.printStackTrace();
        }
        return 0;
    }
	
    public boolean isValidVideoOutput() 
    {
        return null != mSurfaceTexture;
    }

    public boolean isPiPAvailable()
    {
        // Uses API 24 as the limit, the same level PlatformApiHelper.isInPictureInPictureMode
        // needs.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public boolean prepare() {
        if (null == mMediaPlayer) return false;
        try
        {
            // prepareAsync returns at once; readiness arrives later through onPrepared, and
            // MediaPlayer accepts start only once prepared.
            mMediaPlayer.prepareAsync();
            return true;
        } catch (Exception e)
        {
            if (mCanPrintExceptions)
                e.printStackTrace();
        }
        mCurrentError = ERROR_WHILE_PREPARE;
        return false;
    }

    public boolean play(int resumePos, boolean firstPlaying) 
    {
        if (null == mMediaPlayer) return false;

        try
           {
            // A resumePos of 0 or less starts from the current position; a seek is asynchronous,
            // and start follows without waiting for onSeekComplete.
            if (resumePos > 0)
                mMediaPlayer.seekTo(resumePos);
            mMediaPlayer.start();
            return true;
        } catch (Exception e)
        {
            if (mCanPrintExceptions)
                e.printStackTrace();
        }
        mCurrentError = ERROR_WHILE_START_PLAYING;
        return false;
    }

    public boolean pause() 
    {
        if ( null != mMediaPlayer )
        {
            try
            {
                mMediaPlayer.pause();
                return true;
            } catch (Exception e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
            }
        }
        return false;
    }

    public boolean unpause() 
    {
        if ( null != mMediaPlayer )
        {
            try
            {
                mMediaPlayer.start();
                return true;
            } catch (Exception e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
            }
        }
        return false;
    }
        
    public boolean stop()
    {
        if ( null == mMediaPlayer ) return false;

        try
        {
            // A stopped MediaPlayer must be prepared again before it can start.
            mMediaPlayer.stop();
            return true;
        } catch (Exception e)
        {
            if (mCanPrintExceptions)
                e.printStackTrace();
        }
        return false;
    }

    public void seekTo(int position)
    {
        if ( null != mMediaPlayer )
        {
            try
            {
                if (mCanPrintExceptions)
                    Log.w(LOG_TAG, String.format("seekTo( ), newPos = %d, duration = %d ",
                    mMediaPlayer.getCurrentPosition(),
                    mMediaPlayer.getDuration()));
                // The seek ends asynchronously, and onSeekComplete passes the result to native
                // code.
                mMediaPlayer.seekTo(position);
            } catch (Exception e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
            }
        }
    }

    public int getDuration()
    {
        // -1 covers both a missing player and a thrown error; MediaPlayer itself also returns -1
        // when no duration is known, as for live streams.
        if ( null == mMediaPlayer ) return -1;

        try
        {
            return mMediaPlayer.getDuration();
            
        } catch (Exception e)
        {
            if (mCanPrintExceptions)
                e.printStackTrace();
        }
        return -1;
    }
    
    public void setVolume(float volume)
    {
        if ( null != mMediaPlayer )
        {
            try
            {
                // Sets both channels to the same value; MediaPlayer volumes range from 0.0 to 1.0.
                mMediaPlayer.setVolume(volume, volume);
            } catch(Exception e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
            }
        }
    }

    /**
     * Listeners are detached first, so no callback reaches native code during teardown. The player
     * is then reset and released, native code is told with the still-set pointer (zero if
     * setCppPointer was never called), the Surface and SurfaceTexture are released, and the
     * pointer is cleared last, so a late frame callback forwards nothing.
     */
    public void release()
    {
        if (null != mMediaPlayer)
        {
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            OnMediaPlayerReleased(mCppPointer);
        }
        if (null != mSurface)
        {
            mSurface.release();
            mSurface = null;
        }
        if (null != mSurfaceTexture)
        {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mActivity = null;
        mCppPointer = 0;
    }

    public boolean reset() 
    {
        if ( null != mMediaPlayer )
        {
            try
            {
                // reset returns the player to its idle state, so setDataSource and prepare must
                // run again before play.
                mMediaPlayer.reset();
                return true;
            } catch (Exception e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
            }
        }
        return false;
    }

    public void updateTexture() 
    {
        if (null != mSurfaceTexture)
        {
            try
            {
                // Must run on the thread that owns the GL context of the texture; it latches the
                // newest frame into the texture.
                mSurfaceTexture.updateTexImage();
            } catch (Exception e)
            {
                if (mCanPrintExceptions)
                    e.printStackTrace();
            }
        }
    }

    public void getTextureMatrix(float[] matrix) 
    {
        if (null != mSurfaceTexture)
        {
            // matrix needs 16 floats; it maps texture coordinates for sampling the latched frame.
            mSurfaceTexture.getTransformMatrix(matrix);
        }
    }

    public Surface getSurface()
    {
        return mSurface;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    //  IMPLEMENTATION OF MEDIA PLAYER LISTENERS
    //
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    public void onPrepared(MediaPlayer mediaPlayer) 
    {
        if (0 != mCppPointer)
            OnPrepared(mCppPointer);
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) 
    {
        // Returning true marks the error as handled, so MediaPlayer skips onCompletion; with no
        // native receiver, false lets onCompletion run.
        if (0 != mCppPointer)
        {
            OnError(mCppPointer, what, extra);
            return true;
        }
        return false;
    }

    public void onCompletion(MediaPlayer mediaPlayer) 
    {
        if (0 != mCppPointer)
        {
            OnCompletion(mCppPointer);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        if (mCanPrintExceptions)
            Log.w(LOG_TAG, String.format("onSeekComplete, currentPosition = %d, duration = %d", 
                                mediaPlayer.getCurrentPosition(),
                                mediaPlayer.getDuration()));
                                
        if (0 != mCppPointer)
        {
        	OnSeekComplete(mCppPointer);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
    {
        if (0 != mCppPointer)
            OnVideoSizeChanged(mCppPointer, width, height);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
    {
        if (mCanPrintExceptions)
            Log.w(LOG_TAG, String.format("OnInfo: what = %d, extra = %d", what, extra));
         
        // Marks every info event as handled; it is only logged.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
    {
        if (mCanPrintExceptions)
            Log.w(LOG_TAG, String.format("onBufferingUpdate: Precent = %d", percent));
    }

    ///////////////////////////////////////////////////////////////////
    public void onFrameAvailable(SurfaceTexture st) 
    {
        // May be called on any thread, so it only notifies native code; the texture itself is
        // updated later through updateTexture.
        if (0 != mCppPointer)
            OnBufferChanged(mCppPointer);
    }
    
    ///////////////////////////////////////////////////////////////////////////////
    //
    //  NATIVE METHODS
    //
    ///////////////////////////////////////////////////////////////////////////////
    private native void OnBufferChanged(long aCppPointer);
    /**
     * Each native callback gets the pointer from setCppPointer, so native code can find the object
     * that receives the event.
     */
    private native void OnPrepared(long aCppPointer);  
    private native void OnError(long aCppPointer, int what, int extra); 
    private native void OnCompletion(long aCppPointer);
    private native void OnMediaPlayerReleased(long aCppPointer);
    private native void OnSeekComplete(long aCppPointer);
    private native void OnVideoSizeChanged(long aCppPointer, int width, int height);
}
