/*
 * Converts images to Base64 text and resizes or measures them. formatBase64(String) decodes a file
 * with a sample size chosen so the estimated decoded size is at most 3 KB. It then turns the
 * bitmap into PNG bytes through BitmapHelper and encodes them without line breaks, giving an empty
 * string on failure. imageToBase64 instead encodes the raw file bytes as line-wrapped Base64 and
 * gives null on failure. The remaining helpers scale a bitmap to a width, download a bitmap by
 * URL, estimate decoded bytes from a Base64 string and format a byte count.
 */
package org.egret.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片处理类
 */

public class ImageHelper
{
    /**
     *  定位图片转base64 字符串
     * @param imgPath 定位图片
     * @return Base64 字符串
     */
    public static String imageToBase64(String imgPath)
    {
        InputStream is = null;
        byte[] data = null;
        // result stays null if opening or reading throws, so callers get null rather than an empty
        // string. The file is read in a single read of available() bytes.
        String result = null;
        try
        {
            is = new FileInputStream(imgPath);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //写入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data,Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(null !=is)
            {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 图片转字符串,同时对图片尺寸处理
     * @param path 图片路径
     */
    public static String formatBase64(String path){
        // A null bitmap here means the file could not be decoded, and the empty string marks that
        // failure.
        Bitmap bitmap = ImageHelper.getBitmap(path);
        if(bitmap==null){
            return "";
        }
        return formatBase64(bitmap);
    };

    /**
     *   图片转base64 字符串, 压缩为png  PNG.
     */
    public static String formatBase64(Bitmap bitmap){
        byte[] bytes = ImageHelper.getBytes(bitmap);
        if(bytes==null){
            return "";
        }
        // NO_WRAP keeps the result on one line, unlike the wrapped Base64.DEFAULT output of
        // imageToBase64.
        return  Base64.encodeToString(bytes, Base64.NO_WRAP);
    };



    private static byte[] getBytes(Bitmap bitmap){
         return BitmapHelper.getBytes(bitmap);
    }

    /**
     * 生成图片
     * @param path   图片路径
     */
    private static  Bitmap getBitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        // 增大采样率, 直到估算占用不超过 3KB
        int scale = 1;
        // For a 1000x800 image, scale 23 estimates 43*34*3/1024 = 4 KB and scale 24 estimates
        // 41*33*3/1024 = 3 KB, so the loop stops at 24.
        while(getImageMemory(options.outWidth,options.outHeight,scale) >3){
            System.out.print("choose:"+scale);
            scale++;
        }

        options.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two, so the decoded bitmap can be
        // larger than the estimate.
        options.inSampleSize = scale;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     *  计算图片 占用空间 KB
     * @param  width  图片宽度
     * @param height  图片高度
     * @param sampleSize 采用率 1 表示 1:1 显示， 2 表示 1:2 显示
     */
    private static int  getImageMemory(int width,int height,int sampleSize){
        // Assumes 3 bytes per pixel, and integer division at each step rounds the KB result down.
        return  width / sampleSize * (height/sampleSize)*3/1024 ;
    }


    /**
     * 缩放图片
     * @param w  定宽
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap,int w) {
        Bitmap resizeBmp = null;
        int bmpWidth=bitmap.getWidth();
        int bmpHeight=bitmap.getHeight();
        int newWidth=w;
        // For a 400x300 bitmap and w of 200, the new height is 300/400*200 = 150, which keeps the
        // aspect ratio.
        int newHeight=(int)(((float)bmpHeight)/bmpWidth*w);//按宽度比例得到新高度

        float scaleWidth= ((float)newWidth)/bmpWidth;
        float scaleHeight= ((float)newHeight)/bmpHeight;

        Matrix matrix=new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);


        // createBitmap applies the scale matrix, with filtering, to the whole source.
        resizeBmp=Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,matrix, true);

        // The input bitmap is recycled, unless createBitmap returned it unchanged (an immutable
        // bitmap already w wide); callers must not draw or read it afterwards.
        if (resizeBmp != bitmap) {
            bitmap.recycle();
        }
        return resizeBmp;
    }

    /**
     *  通过图片http地址，生成映射对象
     * @param urlString url 地址
     */
    public static Bitmap getBitMapByUrl(String urlString) {
        Bitmap bitmap=null;
        URL url=null;
        try {
            // A malformed address leaves url null, so openConnection below throws and the general
            // catch makes the method return null.
            url=new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection connection=(HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // decodeStream gives null when the response is not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }




    public static Integer imageSize(String imageBase64Str)
    {
        String str=imageBase64Str;

        Integer equalIndex= imageBase64Str.indexOf("=");
        if(imageBase64Str.indexOf("=")>0)
        {
            // Everything from the first '=' onward is dropped before counting. An '=' at index 0
            // is kept.
            str=imageBase64Str.substring(0, equalIndex);
        }
        Integer strLength=str.length();

        System.out.println("imageBase64Str Length = "+strLength);

        // Every 4 Base64 characters encode 3 bytes, and subtracting 2 per 8 characters gives the
        // same ratio. For example, 100 characters yield 100 - 12*2 = 76.
        Integer imageLength=strLength-(strLength/8)*2;

        return imageLength;
    }


    public static  String bytesToKB(long longSize){
         String size = "";
        BigDecimal fileSize = new BigDecimal(longSize);
        // Rounding mode 1 is ROUND_DOWN to one decimal place. For example, 500000 bytes gives 0.4
        // MB, so the KB branch is used and yields 488.2KB.
        BigDecimal megabyte = fileSize.divide(new BigDecimal(1024 * 1024), 1, 1);
        float returnValue = megabyte.floatValue();
        // Exactly 1 MB gives 1.0, which is not above 1, so it is shown as 1024.0KB.
        if (returnValue > 1) {
            size =returnValue + "MB";
        } else {
            BigDecimal kilobyte = fileSize.divide(new BigDecimal(1024), 1,1);
            size = kilobyte.floatValue() + "KB";
        }
        return size;
    }


}
