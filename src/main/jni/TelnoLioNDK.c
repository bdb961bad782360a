/*
 * TelnoLioNDK: the native half of GraffitiView.
 * nativeBlur blurs `image` into `blurredImage` (same size, ARGB_8888) with a box of radius
 * kernelSize, read and written through the Bitmap's own getPixels/setPixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* One box pass along a line of n pixels, `stride` apart: each channel becomes the mean of the
 * 2r+1 pixels around it, the edge pixels repeated past the ends. */
static void box_line(const jint *src, jint *dst, int n, int stride, int r)
{
	long sum[4] = {0, 0, 0, 0};
	int i, c, window = 2 * r + 1;
	for (i = -r; i <= r; i++) {
		jint p = src[(i < 0 ? 0 : (i >= n ? n - 1 : i)) * stride];
		for (c = 0; c < 4; c++)
			sum[c] += ((unsigned int) p >> (c * 8)) & 0xff;
	}
	for (i = 0; i < n; i++) {
		unsigned int out = 0;
		int in = i + r + 1, gone = i - r;
		jint pin = src[(in >= n ? n - 1 : in) * stride];
		jint pout = src[(gone < 0 ? 0 : gone) * stride];
		for (c = 0; c < 4; c++) {
			out |= (unsigned int) (sum[c] / window) << (c * 8);
			sum[c] += (int) (((unsigned int) pin >> (c * 8)) & 0xff) - (int) (((unsigned int) pout >> (c * 8)) & 0xff);
		}
		dst[i * stride] = (jint) out;
	}
}

static jint call_int(JNIEnv *env, jobject bitmap, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

static void call_pixels(JNIEnv *env, jobject bitmap, const char *name, jintArray pixels, jint w, jint h)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID id = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, id, pixels, 0, w, 0, 0, w, h);
}

/* quality 0 runs the box once over a fresh source; a further pass (quality 1) runs it twice,
 * the box of a box, so that each ping-pong pass smooths toward a Gaussian. */
JNIEXPORT void JNICALL Java_jp_co_telnolio_android_app_quick_GraffitiView_nativeBlur(
		JNIEnv *env, jobject thiz, jobject image, jobject blurredImage, jint kernelSize, jint quality)
{
	jint w = call_int(env, image, "getWidth"), h = call_int(env, image, "getHeight");
	int x, y, pass, r = kernelSize < 0 ? 0 : kernelSize;
	jintArray pixels;
	jint *a, *b;
	if (w <= 0 || h <= 0)
		return;
	pixels = (*env)->NewIntArray(env, w * h);
	a = malloc(sizeof(jint) * w * h);
	b = malloc(sizeof(jint) * w * h);
	if (pixels == NULL || a == NULL || b == NULL) {
		free(a);
		free(b);
		return;
	}
	call_pixels(env, image, "getPixels", pixels, w, h);
	(*env)->GetIntArrayRegion(env, pixels, 0, w * h, a);
	for (pass = 0; pass <= (quality > 0 ? 1 : 0); pass++) {
		for (y = 0; y < h; y++)
			box_line(a + y * w, b + y * w, w, 1, r);
		for (x = 0; x < w; x++)
			box_line(b + x, a + x, h, w, r);
	}
	(*env)->SetIntArrayRegion(env, pixels, 0, w * h, a);
	call_pixels(env, blurredImage, "setPixels", pixels, w, h);
	free(a);
	free(b);
}
