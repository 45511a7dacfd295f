/*
 * Draws the image view's bitmap as a circle. On each draw it crops the bitmap to a centred square
 * and can mirror it left to right. It then scales the square to the view's smaller side through a
 * BitmapShader and paints a circle of half that size. setRightEar and setFocuEye set the mirror
 * and zoom flags that the next draw reads. Drawables that are not BitmapDrawables leave the
 * paint's current shader in place.
 */
package com.sydelio.camera.view.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sydelio.camera.common.utils.LogUtils;

@SuppressLint("AppCompatCustomView")
public class CycleImage extends ImageView
{
    private Matrix matrix;
    private float angle;
    private Paint paint;
    /**
     * CIRCLE is the only type value; type starts at it, and onDraw paints nothing for any other
     * value.
     */
    private final int CIRCLE = 0;
    private int type = CIRCLE;      //圆形图片
    private Bitmap mBitmap = null;   //图片
    private Bitmap mNewBmp = null;
    /**
     * Set in setShader to half the view's smaller side, and used as both the centre coordinate and
     * the radius.
     */
    private int mRadius;        //圆形图片半径
    private boolean bRightEar = false;
    private float   focuScale = 1.0f;
    private int oldWidth;
    private int oldHeight = 0;
    LogUtils logUtils = LogUtils.setLogger(CycleImage.class);
    private BitmapShader shader = null;

    public void setAngle(float fAngle)
    {
        this.angle = fAngle;
    }

    public void setRightEar(boolean bRightEar)
    {
        this.bRightEar = bRightEar;
    }

    public CycleImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        angle = 0.0f;
    }

    public void setFocuEye(int i)
    {
             // Only 1 gives the 1.2 zoom, and any other value resets it to 1.0; the new value is
             // used when onDraw next runs.
             if (i == 1)
             {
                 this.focuScale = 1.2f;
             }
             else
                 this.focuScale = 1.0f;
             logUtils.e("setFocuEye");
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (getDrawable() == null)
        {
            // With no drawable nothing is painted, not even an empty circle.
            return;
        }
        // For bitmap drawables the shader is rebuilt on each draw, so a new bitmap, mirror flag or
        // zoom shows at once.
        setShader();

        switch (type)
        {
            case CIRCLE:
                // The circle is centred at (mRadius, mRadius), so it sits in the top-left square;
                // for example, a 300x200 view gives radius 100 at (100, 100).
                canvas.drawCircle(mRadius, mRadius, mRadius, paint);
                break;
            default:
                break;
        }
    }

    /**
     * 3.设置shader
     */
    private void setShader()
    {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable)
        {
            //1.获取bitmap图片
            mBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (null == mBitmap)
                return;

            Matrix newMatrix = new Matrix();
            // This takes a centred square with side equal to the smaller side. For example,
            // 640x480 gives x offset 80 and a 480x480 crop, and 480x640 gives y offset 80.
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            mNewBmp = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side)/2, (mBitmap.getHeight() - side)/2, side, side, newMatrix, true);

            if (null == mNewBmp)
                return;

            //2.图片的大小，按照宽或者高的小数值为基准，获取预渲染后的图片，转换为正方形的大小，scale为放大倍数
            int bSize = Math.min(mNewBmp.getWidth(), mNewBmp.getHeight());
            int vSize = Math.min(getWidth(), getHeight());
            oldWidth  = getWidth();
            oldHeight = getHeight();

            mRadius = vSize / 2;        //半径
            // Bitmap-to-view scale. For example, a 480 px crop in a 240 px view gives scale = 0.5.
            float scale = vSize * 1.0f / bSize;

            if(bRightEar) {
                Matrix mirrorMatrix = new Matrix();
                // This matrix negates x; createBitmap places the transformed pixels inside their
                // own bounds, so the result is the same square flipped left to right.
                float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                mirrorMatrix.setValues(mirrorY);
                mirrorMatrix.postTranslate(getWidth()*2, 0);
                mNewBmp = Bitmap.createBitmap(mNewBmp, 0, 0, mNewBmp.getWidth(), mNewBmp.getHeight(), mirrorMatrix, true);
            }

            if(focuScale==1.0f) {
                //3.设置矩阵
                matrix.setScale(scale, scale);      //矩阵形成
            }else{
                // With zoom, the scale pivots at 20% of the bitmap's width and height; for
                // example, a 480 square with scale 0.5 becomes 0.6 about (96, 96).
                matrix.setScale(scale*focuScale,scale*focuScale,mNewBmp.getWidth()*0.20f,mNewBmp.getHeight()*0.20f);
            }


            //shader BitmapShader.TileMode 图片的拉伸方式
            shader = new BitmapShader(mNewBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            //4.应用矩阵
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            System.gc();

            // Only these fields are cleared; the shader on the paint still holds the cropped
            // bitmap for drawing.
            mBitmap = null;
            mNewBmp = null;
        }
    }
}
