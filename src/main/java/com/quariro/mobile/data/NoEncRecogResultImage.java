/*
 * Holds one capture's images as plain byte arrays and bitmaps: the encoded origin file, the raw
 * RGB recognition image with its face crop, a backside bitmap and a caller-supplied edited bitmap.
 * The reader results fed to the setRecognizeResult methods replace the stored pixels and clear the
 * mask flags. The masking getters then run the base-class masking once and return the cached
 * result after that. The encrypted-image getters return null or an empty array, and clean releases
 * every held image.
 */
package com.quariro.mobile.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class NoEncRecogResultImage extends ResultImageInterface {
	// 시스템에서 제공되는 원본 이미지.
	private byte[] originByte = null;
	
	/**
	 * Face crop cut from the recognition image by setRecognizeResult for the passport, ID card and
	 * alien types; the photo getters read it.
	 */
	private byte[] faceImgByte = null;

	/**
	 * Raw RGB recognition image whose size is kept through setCropImageWidth/Height; each masking
	 * getter overwrites it with its masked output, so the unmasked pixels are no longer held
	 * afterwards.
	 */
	private byte[] recogedByte = null;
	
	private Bitmap backSideBitmap = null;

	/**
	 * Package-private and only stored here; clean is what recycles it.
	 */
	Bitmap editedBitmap = null;

	/**
	 * Shared by every recognition masking getter, so whichever runs first fixes the masking and
	 * the others return its bytes until a new recognition image clears the flag.
	 */
	private boolean isMasked = false;
	
	/**
	 * Cleared whenever the backside bitmap is replaced, so the next getBacksideImage masks the new
	 * bitmap.
	 */
	private boolean isBackSideMasked = false;

	@Override
	public void clean() {
		clearByteImg(originByte);
        clearByteImg(faceImgByte);
        clearByteImg(recogedByte);
        
        // Bitmaps are recycled and then nulled, so later null checks skip them instead of touching
        // recycled pixels.
        if (this.backSideBitmap != null) {
        	this.backSideBitmap.recycle();
        	this.backSideBitmap = null;
        	isBackSideMasked = false;
        }
        
        if (this.editedBitmap != null) {
        	this.editedBitmap.recycle();
        	this.editedBitmap = null;
        }
	}
	
	@Override
	public void cleanOriginByte() {
		clearByteImg(originByte);
	}

	/**
	 * 뒷면 이미지를 반환한다.
	 * 아직 처리되지 않았으면 한 번만 처리한 뒤 저장한다.
	 *
	 * @return 뒷면 이미지
	 */
	@Override
	public Bitmap getBacksideImage(int type, boolean imageMaskingUse, int maskingColor) {
		// Only the first call uses type, imageMaskingUse and maskingColor; later calls return the
		// cached bitmap whatever arguments they pass.
		if (!isBackSideMasked) {
			backSideBitmap = this.getBacksideImage(backSideBitmap, type, imageMaskingUse, maskingColor);
			isBackSideMasked = true;
		}
		return backSideBitmap;
	}

	@Override
	public Bitmap getEditedBitmap()
	{
		return editedBitmap;
	}

	@Override
	public void setEditedBitmap(Bitmap editedBitmap) {
		this.editedBitmap = editedBitmap;
	}

	/**
	 * Origin 이미지(byte array)를 반환한다.
	 * 
	 * @return origin 이미지
	 */
	
	@Override
	public byte[] origin()
	{
		return originByte;
	}

	@Override
	public byte[] getEncOrigin()
	{
		return null;
	}

	@Override
	public byte[] getEncRecogImg() {
		return null;
	}

	@Override
	public byte[] getEncBacksideImg() {
		return null;
	}

	@Override
	public void setBacksideBitmap(Rect rect) {
		
		if (this.originByte == null)
			return;
		
		// The whole origin is decoded on each call; for example, rect (10, 20, 110, 220) then
		// yields a 100x200 backside.
		Bitmap bitmap = BitmapFactory.decodeByteArray(originByte, 0, originByte.length);
		if (this.backSideBitmap != null) {
	    	this.backSideBitmap.recycle();
	    	this.backSideBitmap = null;
	    }
		
		// An origin that cannot be decoded leaves no backside.
		backSideBitmap = bitmap == null ? null : Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
		isBackSideMasked = false;
		// createBitmap can hand back the source itself when the rect covers it whole, so the
		// decoded source is recycled only when it is a different object.
		if (bitmap != null && !bitmap.equals(backSideBitmap))
			bitmap.recycle();
		
	}

	@Override
	public byte[] getRecogResultImageByPoints(int type, ResultOCRInterface ocrResult, int remainRrnPoint, int remainLicensePoint,
			int remainDatePoint, int maskingColor) {
		// Same once-only caching as getBacksideImage: the masking arguments matter only on the
		// first call after recogedByte is replaced.
		if (!isMasked) {
			recogedByte = getRecogResultImageByPoints(type, recogedByte, ocrResult, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
			isMasked = true;
		}
	    return recogedByte;
	}

	/**
	 * 캡쳐된 이미지를 인식한 결과를 반환한다.
	 * 
	 * @param ocrResult ResultOCRInterface
	 * @return 캡쳐된 이미지
	 */
	@Override
	public byte[] getRecogResultImage(int type, ResultOCRInterface ocrResult, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor)
	{
		if (!isMasked) {
			recogedByte = getRecogResultImage(type, recogedByte, ocrResult, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
			isMasked = true;
		}
	    return recogedByte;
	}

	/**
	 * 마스킹이미지를 추가로 생성한다.
	 * 여권(type 50)은 원본 이미지를 대상으로 한다.
	 * @param type
	 * @param ocrResult
	 * @param hasRrnMasking
	 * @param hasDateMasking
	 * @param hasLicenseMasking
	 * @return 마스킹된 이미지
	 */
	@Override
	public byte[] getRecogResultImage(int type, ResultOCRInterface ocrResult, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking) {
		// With no masking flag set, the unmasked bytes are returned and isMasked stays false, so a
		// later call can still mask.
		if (hasRrnMasking || hasDateMasking || hasLicenseMasking) {
			if (!isMasked) {
				// For type 50 the mask is drawn on the origin, and that output then takes the
				// place of the recognition image in recogedByte.
				byte[] target = (type == 50) ? originByte : recogedByte;
				recogedByte = super.getRecogResultImage(type, target, ocrResult, hasRrnMasking, hasDateMasking, hasLicenseMasking);
				isMasked = true;
			}
		}

		return recogedByte;
	}
	
	@Override
	public byte[] getRecogResultImageWithMasking(int type, ResultOCRInterface ocrResult, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking) {
		// Only hasRrnMasking triggers masking; date, license or facial flags alone return the
		// bytes unchanged.
		if (hasRrnMasking) {
			if (!isMasked) {
				recogedByte = super.getRecogResultImageWithMasking(type, recogedByte, ocrResult, hasRrnMasking, hasDateMasking, hasLicenseMasking, hasFacialMasking);
				isMasked = true;
			}
		}

		return recogedByte;
	}
	
	@Override
	public byte[] getRecogResultImage(int type, ResultOCRInterface ocrResult, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, boolean hasFacialMasking, int maskingColor)
	{
		if (!isMasked) {
			recogedByte = super.getRecogResultImage(type, recogedByte, ocrResult, remainRrnPoint,
												remainLicensePoint, remainDatePoint, hasFacialMasking, maskingColor);
			isMasked = true;
		}
	    return recogedByte;
	}

	@Override
	public void replaceRecogedBitmap(Bitmap bitmap) {
		// isMasked and the crop size are left as they are, so after masking the replacement is
		// returned as is by the masking getters.
		clearByteImg(recogedByte);
		recogedByte = CommonUtils.bitmapToByteArray(bitmap);
	}

	/**
	 * 원본 이미지를 인식 결과 이미지로 설정한다.
	 */
	@Override
	public void setRecognizedBitmap() {
		// The recognition image is cleared first, so with no decodable origin the old one is
		// discarded and nothing takes its place.
		clearByteImg(recogedByte);
		if (this.originByte == null)
			return;
		// The recognized image is raw RGB of the crop size and the origin an encoded image file,
		// so the origin is decoded into a new pixel array, with its own size as the crop size.
		Bitmap origin = BitmapFactory.decodeByteArray(originByte, 0, originByte.length);
		// A decode failure returns null here, which leaves the crop size and isMasked untouched.
		if (origin != null) {
			setCropImageWidth(origin.getWidth());
			setCropImageHeight(origin.getHeight());
			recogedByte = CommonUtils.convertBitmapToRgb(origin);
			isMasked = false;
		}
	}

	/**
	 * 인자로 주어지는 이미지를 originByte에 설정한다.
	 * 
	 * @param originByte 저장할 원본 이미지(byte array)
	 */
	@Override
	public void storeOrigin(byte[] originByte)
	{
		// The caller's array is kept by reference and must be non-null, since its length is read
		// below.
		clearByteImg(this.originByte);
		this.originByte = originByte;
		
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels, just for
		// the size log.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(this.originByte, 0, this.originByte.length, op);
		CommonUtils.log("i", "origin image size = (w:"+ op.outWidth + ", h:" + op.outHeight + ")" );
	}

	/**
	 * Origin 이미지를 입력값으로 넣고 byte[]로 변환
	 * 
	 * @param bais - Origin 이미지
	 */
	@Override
	public void storeOrigin(ByteArrayInputStream bais)
	{
		clearByteImg(this.originByte);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream is copied in 256000-byte chunks until read returns -1, so inputs of any
		// length are gathered whole.
		byte[] buff = new byte[256000];
		int read = 0;  

		try {
			while ((read = bais.read(buff, 0, buff.length)) != -1) {
				baos.write(buff, 0, read);
			}    
			baos.flush();

			this.originByte = baos.toByteArray();    
			baos.close();
			
			// for only log
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(this.originByte, 0, this.originByte.length, op);
			CommonUtils.log("i", "origin image size = (w:"+ op.outWidth + ", h:" + op.outHeight + ")" );
			
		} catch (IOException e) {
			if(MIDReaderProfile.getInstance().DEBUGABLE){
				e.printStackTrace();
			}else{
				CommonUtils.log("e", "error 4");
			}    
		}
	}

	/**
	 * 인식결과에 대한 이미지를 설정한다.
	 * 
	 * @param result IZMobileReaderResult
	 */
	@Override
	public void setRecognizeResult(IZMobileReaderResult result)
	{
		clearByteImg(recogedByte);

		// A result with a zero size or no data leaves the crop size, isMasked and the face image
		// as they were.
		if (result.rgbWidth > 0 && result.rgbHeight > 0 && result.rgbData != null && result.rgbDataLen > 0) {
			try {
				// The reader's array is stored as is, so any later change to result.rgbData shows
				// up here.
				recogedByte = result.rgbData;
				setCropImageWidth(result.rgbWidth);
				setCropImageHeight(result.rgbHeight);
				// A new recognition image is unmasked, so the next getRecogResultImage call masks
				// it afresh, even when the face extraction below fails.
				isMasked = false;
				
				// 50: 여권
				if (result.type == 50) {
					clearByteImg(faceImgByte);
					faceImgByte = getPassportFaceImgByte(recogedByte);
				}
				else if (isIdCardType(result.type)) {
					clearByteImg(faceImgByte);
					faceImgByte = this.getFaceImgByte(recogedByte);
				}
				else if (isAlienType(result.type)) {
					clearByteImg(faceImgByte);
					faceImgByte = this.getFaceImgByte(recogedByte);
				}
			} catch (Exception e) {
				if(MIDReaderProfile.getInstance().DEBUGABLE){
					e.printStackTrace();
				}else{
					CommonUtils.log("e", "error 1");
				}   
			}
		}
	}

	/**
	 * 인식결과에 대한 이미지를 설정한다.
	 * 
	 * @param resultBak IZMobileReaderResultRgb
	 */
	@Override
	public void setRecognizeResultFail(IZMobileReaderResultRgb resultBak){

		// Unlike setRecognizeResult, this path never touches faceImgByte, so a face from an
		// earlier result stays available.
		clearByteImg(recogedByte);

		if (resultBak.rgbWidth > 0 && resultBak.rgbHeight > 0 && resultBak.rgbData != null && resultBak.rgbDataLen > 0) {
			recogedByte = resultBak.rgbData;
			setCropImageWidth(resultBak.rgbWidth);
			setCropImageHeight(resultBak.rgbHeight);
			isMasked = false;
		}
	}

	@Override
	public void setRecognizeResultBackside(IZMobileReaderResultRgb result) {
		if (this.backSideBitmap != null) {
	    	this.backSideBitmap.recycle();
	    	this.backSideBitmap = null;
	    }
		
		if (result.rgbWidth > 0 && result.rgbHeight > 0 && result.rgbData != null && result.rgbDataLen > 0) {
			
			
			// ARGB_8888 takes 4 bytes per pixel, so rgbData must hold at least width*height*4
			// bytes (100x50 needs 20000), or copyPixelsFromBuffer throws.
			backSideBitmap = Bitmap.createBitmap(result.rgbWidth, result.rgbHeight, Bitmap.Config.ARGB_8888);

			ByteBuffer buffer = ByteBuffer.wrap(result.rgbData);
			// rewind puts the position at 0, so the copy starts from the first byte.
			backSideBitmap.copyPixelsFromBuffer(((Buffer) buffer).rewind());
			((Buffer) buffer).clear();
			isBackSideMasked = false;
		}
	}

	/**
	 * Origin 이미지를 원본크기로 반환한다.
	 * @return Origin 이미지
	 */
	@Override
	public Bitmap getOriginImage() {
		// Each call decodes a new bitmap, which the caller owns and must recycle.
		Bitmap oBm = null;
		if(null == this.originByte){
			// origin 이미지 없음.
		}else{
			oBm = BitmapFactory.decodeByteArray(originByte, 0, originByte.length);
		}
		return oBm;
	}

	/**
	 * Origin 이미지의 해상도 반환한다.
	 * @return Origin 이미지 해상도
	 */
	@Override
	public String getOriginImageResolution() {

		String originResolution = "ORIGIN IMAGE IS NOT EXSIST!!";

		if(null != this.originByte) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			// With inJustDecodeBounds no bitmap comes back, so only the bounds are read; the value
			// is a pixel count, e.g. 1920x1080 gives "2073600".
			Bitmap oBm = BitmapFactory.decodeByteArray(originByte, 0, originByte.length, op);
			try {
				originResolution = String.valueOf(op.outWidth * op.outHeight);
			} finally {
				if (oBm != null)
					oBm.recycle();
			}
		}
		return originResolution;
	}

	/**
	 * 얼굴 사진 이미지 Byte 데이터를 그대로 반환한다.
	 * @return 얼굴 사진 이미지 Byte 데이터
	 */
	@Override
	public byte[] getPhotoFaceByteRAW() throws Exception{
		byte[] photoFaceByte = null;
		// A missing face is reported as a checked Exception; otherwise the stored array itself is
		// returned, not a copy.
		if (faceImgByte == null) {
			throw new Exception("Recognized Image does not exist !!");
		}

		if(null == faceImgByte && faceImgByte.length <= 0) {
			CommonUtils.log("i", "mleader PHOTO NULL");
		}else{
			CommonUtils.log("i", "mleader length = " + faceImgByte.length);
			photoFaceByte = faceImgByte;
		}

		return photoFaceByte;
	}

	/**
	 * 얼굴 사진 이미지를 JPG 데이터로 반환한다.
	 * @param quality
	 * @return JPG 데이터
	 * @throws Exception
	 */
	@Override
	public byte[] getPhotoFaceByteJPG(int quality) throws Exception{
		byte[] photoFaceByte = null;
		// The stored face pixels are encoded as JPEG by the base class at the given quality.
		if (faceImgByte == null) {
			throw new Exception("Recognized Image does not exist !!");
		}

		if(null == faceImgByte && faceImgByte.length <= 0) {
			CommonUtils.log("i", "mleader PHOTO NULL");
			photoFaceByte = null;
		}else{
			CommonUtils.log("i", "mleader length = " + faceImgByte.length);
			photoFaceByte = getFaceImgByteJPG(faceImgByte, quality);
		}

		return photoFaceByte;
	}

	/**
	 * 얼굴 사진을 bmp 데이터로 반환한다.
	 * @return bmp 데이터
	 * @throws NullPointerException
	 */
	@Override
	public byte[] getPhotoFaceByte() throws NullPointerException {
		byte[] photoFaceByte = null;
		// Both a null and an empty face array end in an unchecked NullPointerException, with the
		// cause logged first.
		if (this.faceImgByte == null || this.faceImgByte.length <= 0) {
			CommonUtils.log("e", "Recognized Face Image does not exist !!");
			throw new NullPointerException("Recognized Face Image does not exist !!");
		}
		else {
			photoFaceByte = getFaceImgByteBMP(this.faceImgByte);
		}
		return photoFaceByte;
	}

	@Override
	public byte[] getEncFacePhotoJPG(int numQuality) throws Exception {
		return new byte[0];
	}

	@Override
	public byte[] getEncFacePhotoImg() {
		return null;
	}

	@Override
	public byte[] getPassportEncFacePhotoImg(PassportRecognizeResult passportRecognizeResult) {
		return null;
	}

	@Override
	public byte[] getPassportPhotoFaceByte(PassportRecognizeResult passportRecognizeResult) throws Exception {
		// The argument is not used, and unlike the other face getters a missing face comes back as
		// null instead of an exception.
		return faceImgByte;
	}
}
