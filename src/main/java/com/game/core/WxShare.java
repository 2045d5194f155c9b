/*
 * Sends text, image and webpage messages to WeChat through its open SDK, using one lazily created
 * shared instance. init stores the activity and registers the app id, and it must run before any
 * share call because api stays null until then. The image and URL shares parse a '#'-separated
 * string, decode bitmaps from file paths, and shrink a thumbnail below 32 KB with bmpToByteArray
 * before sending.
 */
package com.game.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WxShare {
	private IWXAPI api;
	private static WxShare instance;
	private Activity main_activity;
	public static WxShare getInstance()
	{
		if(instance == null)
			instance = new WxShare();
		return instance;
	}
	
	/**
	 * Every share method uses api, so this must be called first.
	 */
	public void init(Activity act) {
		main_activity = act;
		api = WXAPIFactory.createWXAPI(main_activity, GameHelper.WX_APPID, false);
		api.registerApp(GameHelper.WX_APPID);
	}
	
	public void shareText(int scene, String text) {
		WXTextObject wxTextObject = new WXTextObject();
		wxTextObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = wxTextObject;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	public void sharePhoto(int scene, int thumb_size, String data)
	{
		//data: 标题#描述#图片路径#缩略图路径
		String[] spliters = data.split("#");		
		// Fields are found by splitting on '#', so a title or description containing '#' shifts
		// every later index; the path overload only decodes the file.
		Bitmap bmp = reverseBitmap(spliters[2], 1);
		
		WXImageObject imageObject = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.title = spliters[0];
		msg.description = spliters[1];
		Log.d("WxShare", "sharePhoto png length:"+bmp.getByteCount());
		//不能超过32K
		if(thumb_size > 0)
		{
			// The height keeps the aspect ratio but is computed in integer arithmetic before
			// Math.round, e.g. a 300x200 image with thumb_size 150 gives 200*150/300 = 100.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumb_size, Math.round(bmp.getHeight()*thumb_size/bmp.getWidth()), true);
			msg.thumbData = bmpToByteArray(thumbBmp, 32*1024);
		}else
		{
			// With no thumbnail size, a separate thumbnail file from the fourth field is decoded
			// instead.
			Bitmap thumbBmp = BitmapFactory.decodeFile(spliters[3]);
			msg.thumbData = bmpToByteArray(thumbBmp, 32*1024);
		}
		Log.d("WxShare", "sharePhoto thumbData length:"+msg.thumbData.length);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	public void shareUrl(int scene, int thumb_size, String data)
	{
		//data: 标题#描述#网页地址#缩略图路径
		String[] spliters = data.split("#");		
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = spliters[2];
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = spliters[0];
		msg.description = spliters[1];
		
		Bitmap share_bmp = reverseBitmap(spliters[3], 1);
		Bitmap thumbBmp = null;
		Log.d("WxShare", "shareUrl png length"+share_bmp.getByteCount());
		if(thumb_size > 0)
		{
			thumbBmp = Bitmap.createScaledBitmap(share_bmp, thumb_size, Math.round(share_bmp.getHeight()*thumb_size/share_bmp.getWidth()), true);
			// Only the scaled copy is used from here on, so the full bitmap's memory can be
			// released.
			share_bmp.recycle();
		}
		else
		{
			//没有设置缩略图大小
			thumbBmp = share_bmp;
		}
		msg.thumbData = bmpToByteArray(thumbBmp, 32*1024);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	/**
	 * Tries lossless PNG first, then re-encodes as JPEG at quality 100, 90 and so on while the
	 * bytes exceed maxSize, returning the last encoding even if it is still too large. E.g. a 50
	 * KB PNG that becomes 40 KB as JPEG at 100 and then 30 KB at 90 returns the 30 KB version.
	 */
	public byte[] bmpToByteArray(Bitmap bmp, int maxSize)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		int quality = 100;
		//超过maxSize时改用JPEG并逐步降低质量，最低到20
		while(quality != 10) {
			if(output.toByteArray().length > maxSize)  {
				output.reset();
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
				quality -= 10;
			}else
				break;
		}
		return output.toByteArray();		
	}
	
	//不做翻转，直接解码
	public Bitmap reverseBitmap(String path, int type)
	{
		return BitmapFactory.decodeFile(path);
	}
	
	public Bitmap reverseBitmap(Bitmap bmp, int type)
	{
		float[] values = null;
		// Type 0 negates x to mirror left to right, and type 1 negates y to mirror top to bottom.
		switch(type)
		{
		case 0://水平翻转
			values = new float[]{
				-1,  0,  0,
				 0,  1,  0,
				 0,  0,  1
			};
			break;
		case 1://垂直翻转
			values = new float[]{
				1,  0,  0,
				0, -1,  0,
				0,  0,  1
			};
			break;
		}
		
		Matrix matrix = new Matrix();
        matrix.setValues(values);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,true);
        
	}
	
	/**
	 * Returns false for a null bitmap or path or when writing throws, otherwise compress's result;
	 * the finally block closes the stream either way.
	 */
	public static boolean saveBmpToPath(Bitmap bmp, String path)
	{
		if(bmp == null || path == null)
			return false;
		boolean result = false;
		File file = new File(path);
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			result = bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;		
	}
	
}
