package app.panel;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ButtonItem {
	public int imagePadding;        // 图片的边框
	public int imgTintColor;        // 图片的颜色
	public Object imgResource;      // 图片本地的资源Id或者绝对路径
	public Drawable imageForeground;//前景色
	public Drawable imageBackground;//背景色
	public String text;             // 文本
	public int textColor;           // 文本的颜色
	public View.OnClickListener clickListener;

	/**
	 * Leaves every int at 0 and every reference null, so tint is 0 here, not the -1 the shortcut
	 * constructors pass.
	 */
	public ButtonItem() {
	}

	public Object getImgResource() {
		return imgResource;
	}

	public Drawable getImageBackground() {
		return imageBackground;
	}

	public Drawable getImageForeground() {
		return imageForeground;
	}

	public int getImagePadding() {
		return imagePadding;
	}

	public int getImgTintColor() {
		return imgTintColor;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setImgResource(Object imgResource) {
		this.imgResource = imgResource;
	}

	public void setImageBackground(Drawable imageBackground) {
		this.imageBackground = imageBackground;
	}

	public void setImageForeground(Drawable imageForeground) {
		this.imageForeground = imageForeground;
	}

	public void setImagePadding(int imagePadding) {
		this.imagePadding = imagePadding;
	}

	public void setImgTintColor(int imgTintColor) {
		this.imgTintColor = imgTintColor;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * 构造按钮
	 *
	 * @param imgResource   按钮图片本地的资源Id或者绝对路径
	 * @param text             按钮文本
	 * @param textColor     按钮文本的颜色
	 * @param clickListener 按钮点击监听器
	 */
	public ButtonItem(Object imgResource, String text, int textColor, View.OnClickListener clickListener) {
		// Passes -1 for the tint and 0 for the padding, with no foreground or background drawable.
		this(imgResource, text, -1, 0, null, null, textColor, clickListener);
	}

	/**
	 * 构造按钮
	 *
	 * @param imgResource   按钮图片本地的资源Id或者绝对路径
	 * @param text             按钮文本
	 * @param imgTintColor  按钮图片的颜色
	 * @param textColor     按钮文本的颜色
	 * @param imagePadding  按钮图片的边框
	 * @param clickListener 按钮点击监听器
	 */
	public ButtonItem(Object imgResource, String text, int imgTintColor, int textColor, int imagePadding, View.OnClickListener clickListener) {
		// The full constructor takes padding before the drawables and text color last, so the
		// arguments are reordered here.
		this(imgResource, text, imgTintColor, imagePadding, null, null, textColor, clickListener);
	}

	/**
	 * 构造按钮
	 *
	 * @param imgResource   按钮图片本地的资源Id或者绝对路径
	 * @param text             按钮文本
	 * @param textColor     按钮文本的颜色
	 * @param imagePadding  按钮图片的边框
	 * @param clickListener 按钮点击监听器
	 */
	public ButtonItem(Object imgResource, String text, int textColor, int imagePadding, View.OnClickListener clickListener) {
		// Same as the four-argument form plus padding; the tint is still fixed at -1.
		this(imgResource, text, -1, imagePadding, null, null, textColor, clickListener);
	}

	/**
	 * 构造按钮
	 *
	 * @param imgResource     应用图片资源
	 * @param text               应用名称
	 * @param imgTintColor    图片的颜色
	 * @param imageForeground 前景色
	 * @param imageBackground 背景色
	 * @param textColor       文本的颜色
	 * @param clickListener   点击监听器
	 */
	public ButtonItem(Object imgResource, String text, int imgTintColor, int imagePadding, Drawable imageForeground, Drawable imageBackground, int textColor, View.OnClickListener clickListener) {
		// Every other constructor ends up here, so a new field only needs to be assigned in this
		// one.
		this.imgResource = imgResource;
		this.text = text;
		this.imgTintColor = imgTintColor;
		this.imagePadding = imagePadding;
		this.imageForeground = imageForeground;
		this.imageBackground = imageBackground;
		this.textColor = textColor;
		this.clickListener = clickListener;
	}
}
