/*
 * Downloads an image into a file and decodes it with power-of-two downsampling, and offers bitmap
 * helpers for byte size, rounded corners and square cropping. download copies the HTTP body to the
 * file, reads only the image bounds to choose a sample size, then decodes the file again at that
 * size, deleting the file whenever it cannot be decoded.
 */
package com.handmark.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import com.handmark.utils.Helper;
import com.handmark.utils.HttpWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapHelper
{
	public static class DownloadResult
	{
		public Bitmap bitmap;
		public int    scale;
	}

	/**
	 * Returns null when the response is not 200 or the data does not decode. A copy error deletes
	 * the partial file and propagates as IOException.
	 */
	public static DownloadResult download(String url, File file, String auth_header, int pixel_limit) throws IOException
	{
		DownloadResult resp = null;
		FileOutputStream os = null;
		InputStream is = null;
		HttpWrapper http = new HttpWrapper();
		try
		{
			http.openConnection(url, 8000);
			if (auth_header!=null){http.setAuthHeader(auth_header);}
			if (http.getResponseCode()==200)
			{
				is = http.getInputStream();
				os = new FileOutputStream(file);
				try
				{
					copyStream(is, os);
				}
				catch (IOException e)
				{
					Helper.closeStream(os);
					os=null;
					file.delete();
					throw e;
				}

				is.close();
				is=null;
				os.close();
				os=null;

				BitmapFactory.Options bmparams = new BitmapFactory.Options();
				bmparams.inJustDecodeBounds = true;
				is = new FileInputStream(file);
				BitmapFactory.decodeStream(is, null, bmparams);
				is.close();
				is=null;
				if (bmparams.outWidth!=0 && bmparams.outHeight!=0)
				{
					int scale;
					{
						int larger_size = Math.max(bmparams.outWidth, bmparams.outHeight);
						// Doubles scale while halving the longer side once more would still exceed
						// pixel_limit. For a 6000-pixel side and a limit of 2560, 6000/2=3000
						// exceeds it so scale becomes 2, and 6000/4=1500 stops there.
						for (scale=1; larger_size / (scale * 2) > pixel_limit; scale *= 2) {}
					}

					bmparams = new BitmapFactory.Options();
					bmparams.inSampleSize = scale;
					is = new FileInputStream(file);
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, bmparams);
					is.close();
					is=null;
					if (bitmap!=null)
					{
						resp = new DownloadResult();
						resp.bitmap=bitmap;
						resp.scale=scale;
					}
					else
					{
						file.delete();
					}
				}
				else
				{
					file.delete();
				}
			}
		}
		finally
		{
			Helper.closeStream(is);
			Helper.closeStream(os);
			http.disconnect();
		}
		return resp;
	}

	//*********************************************************************************************
	private static void copyStream(InputStream is, OutputStream os) throws IOException
	{
		byte[] buf = new byte[1024];
		while (true)
		{
			int len=is.read(buf);
			if (len == -1) {break;}
			os.write(buf, 0, len);
		}
	}

	//*********************************************************************************************
	public static int getBitmapSize(Bitmap bitmap)
	{
		int bytes;
		// Uses the byte-count call the running API level offers; before API 12 it multiplies row
		// bytes by height.
		if (Build.VERSION.SDK_INT >= 19){bytes=bitmap.getAllocationByteCount();}
		else if (Build.VERSION.SDK_INT>=12){bytes=bitmap.getByteCount();}
		else{bytes=bitmap.getRowBytes()*bitmap.getHeight();}
		return bytes;
	}

	//*********************************************************************************************
	public static Bitmap getRoundedBitmap(Bitmap source, float radius)
	{
		Bitmap result = null;
		// Returns null for a null or zero-sized source and when the ARGB_8888 copy cannot be
		// allocated.
		if (source != null && source.getWidth()>0 && source.getHeight()>0)
		{
			try
			{
				result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				Helper.reportError(e, null);
				return null;
			}

			Canvas canvas = new Canvas(result);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xff424242);
			final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
			final RectF rectF = new RectF(rect);

			// The opaque rounded rectangle is a mask: with SRC_IN the source is drawn only where
			// the mask has alpha, so the corners stay transparent.
			canvas.drawRoundRect(rectF, radius, radius, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(source, rect, rect, paint);
		}
		return result;
	}

	//*********************************************************************************************
	public static Bitmap getSquaredBitmap(Bitmap source)
	{
		// A square source is returned as the same instance, not copied.
		Bitmap result = source;
		if(source==null){result=null;}
		else if (source.getWidth()!=source.getHeight())
		{
			int side = Math.min(source.getWidth(), source.getHeight());

			// Non-square input is center-cropped to its shorter side: 300x200 gives side 200,
			// x=(300-200)/2=50, y=0.
			int x = source.getWidth()==side? 0 : (source.getWidth() - side) / 2;
			int y = source.getHeight()==side? 0 : (source.getHeight() - side) / 2;

			result = Bitmap.createBitmap(source, x, y, side, side);
		}
		return result;
	}
}
