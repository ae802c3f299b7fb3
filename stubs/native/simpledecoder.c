/*
 * Stand-in for the app's libsimpledecoder.so: the native side of SimpleDecoder, written over
 * Debian's FFmpeg libraries, which do the demuxing and decoding. One video is open at a time.
 * A source "jni://<streamId>" is read through SimpleDecoder.jniRead and closed through jniClose.
 * The gl* calls stand in for the OpenGL renderer: they keep the texture size and the uploaded
 * frame and draw nothing.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

#define IO_BUFFER_SIZE 32768

static JavaVM *vm;
static jclass decoderClass;
static AVFormatContext *format;
static AVCodecContext *codec;
static AVIOContext *io;
static AVPacket *packet;
static AVFrame *frame;
static struct SwsContext *sws;
static uint8_t *rgba;
static int streamIndex = -1;
static int streamId;
static int textureWidth, textureHeight, texturesInited;
static uint8_t *texture;

static int readStream(void *opaque, uint8_t *buf, int size)
{
	JNIEnv *env;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
	jmethodID read = (*env)->GetStaticMethodID(env, decoderClass, "jniRead", "(II)[B");
	jbyteArray reply = (*env)->CallStaticObjectMethod(env, decoderClass, read, streamId, size);
	if (reply == NULL)
		return AVERROR_EOF;
	jbyte header[4];
	(*env)->GetByteArrayRegion(env, reply, 0, 4, header);
	int count = ((uint8_t)header[0] << 24) | ((uint8_t)header[1] << 16) | ((uint8_t)header[2] << 8) | (uint8_t)header[3];
	if (count > 0)
		(*env)->GetByteArrayRegion(env, reply, 4, count, (jbyte *)buf);
	(*env)->DeleteLocalRef(env, reply);
	return count > 0 ? count : AVERROR_EOF;
}

static void closeVideo(JNIEnv *env)
{
	sws_freeContext(sws);
	sws = NULL;
	av_freep(&rgba);
	av_frame_free(&frame);
	av_packet_free(&packet);
	avcodec_free_context(&codec);
	avformat_close_input(&format);
	if (io != NULL) {
		av_freep(&io->buffer);
		avio_context_free(&io);
		jmethodID close = (*env)->GetStaticMethodID(env, decoderClass, "jniClose", "(I)I");
		(*env)->CallStaticIntMethod(env, decoderClass, close, streamId);
	}
	streamIndex = -1;
}

JNIEXPORT void JNICALL Java_com_dallador_android_VLW_SimpleDecoder_init(JNIEnv *env, jclass cls)
{
	av_log_set_level(AV_LOG_QUIET);
}

JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_open(JNIEnv *env, jclass cls, jstring data)
{
	closeVideo(env);
	(*env)->GetJavaVM(env, &vm);
	if (decoderClass == NULL)
		decoderClass = (*env)->NewGlobalRef(env, cls);
	const char *path = (*env)->GetStringUTFChars(env, data, NULL);
	format = avformat_alloc_context();
	if (strncmp(path, "jni://", 6) == 0) {
		streamId = atoi(path + 6);
		io = avio_alloc_context(av_malloc(IO_BUFFER_SIZE), IO_BUFFER_SIZE, 0, NULL, readStream, NULL, NULL);
		format->pb = io;
	}
	int res = avformat_open_input(&format, path, NULL, NULL);
	(*env)->ReleaseStringUTFChars(env, data, path);
	if (res < 0 || avformat_find_stream_info(format, NULL) < 0
			|| (streamIndex = av_find_best_stream(format, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0)) < 0) {
		closeVideo(env);
		return -1;
	}
	AVCodecParameters *params = format->streams[streamIndex]->codecpar;
	const AVCodec *decoder = avcodec_find_decoder(params->codec_id);
	codec = avcodec_alloc_context3(decoder);
	avcodec_parameters_to_context(codec, params);
	codec->thread_count = 1;
	if (decoder == NULL || avcodec_open2(codec, decoder, NULL) < 0) {
		closeVideo(env);
		return -1;
	}
	packet = av_packet_alloc();
	frame = av_frame_alloc();
	rgba = av_malloc(codec->width * codec->height * 4);
	return 0;
}

JNIEXPORT void JNICALL Java_com_dallador_android_VLW_SimpleDecoder_close(JNIEnv *env, jclass cls)
{
	closeVideo(env);
}

JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getVideoWidth(JNIEnv *env, jclass cls)
{
	return codec != NULL ? codec->width : -1;
}

JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getVideoHeight(JNIEnv *env, jclass cls)
{
	return codec != NULL ? codec->height : -1;
}

/* Milliseconds per timestamp unit of the video stream. */
JNIEXPORT jdouble JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getVideoFrameRate(JNIEnv *env, jclass cls)
{
	return streamIndex < 0 ? 0 : av_q2d(format->streams[streamIndex]->time_base) * 1000;
}

/* Reads the next packet of the video stream: 1, or 0 at the end. */
JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getNextFrame(JNIEnv *env, jclass cls)
{
	if (streamIndex < 0)
		return 0;
	av_packet_unref(packet);
	while (av_read_frame(format, packet) >= 0) {
		if (packet->stream_index == streamIndex)
			return 1;
		av_packet_unref(packet);
	}
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getDTS(JNIEnv *env, jclass cls)
{
	if (packet == NULL)
		return 0;
	return packet->dts != AV_NOPTS_VALUE ? packet->dts : (packet->pts != AV_NOPTS_VALUE ? packet->pts : 0);
}

JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getDuration(JNIEnv *env, jclass cls)
{
	return packet != NULL ? (jint)packet->duration : 0;
}

/* Decodes the current packet into the RGBA frame: 0 when a picture came out. */
JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_convertFrameData(JNIEnv *env, jclass cls)
{
	if (streamIndex < 0 || avcodec_send_packet(codec, packet) < 0 || avcodec_receive_frame(codec, frame) < 0)
		return -1;
	sws = sws_getCachedContext(sws, frame->width, frame->height, frame->format,
			codec->width, codec->height, AV_PIX_FMT_ARGB, SWS_POINT, NULL, NULL, NULL);
	uint8_t *planes[4];
	int strides[4];
	av_image_fill_arrays(planes, strides, rgba, AV_PIX_FMT_ARGB, codec->width, codec->height, 1);
	sws_scale(sws, (const uint8_t * const *)frame->data, frame->linesize, 0, frame->height, planes, strides);
	return 0;
}

/* Copies the rectangle x1,y1 to x2,y2 of the frame into the direct buffer, 4 bytes R,G,B,A a pixel. */
JNIEXPORT void JNICALL Java_com_dallador_android_VLW_SimpleDecoder_getDirectFrameData(JNIEnv *env, jclass cls,
		jobject buffer, jint x1, jint y1, jint x2, jint y2)
{
	uint8_t *out = (*env)->GetDirectBufferAddress(env, buffer);
	jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
	int width = x2 - x1;
	if (out == NULL || rgba == NULL || x1 < 0 || y1 < 0 || x2 > codec->width || y2 > codec->height || width <= 0)
		return;
	for (int y = y1; y < y2 && (jlong)(y - y1 + 1) * width * 4 <= capacity; y++)
		memcpy(out + (size_t)(y - y1) * width * 4, rgba + ((size_t)y * codec->width + x1) * 4, width * 4);
}

JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_glIsInited(JNIEnv *env, jclass cls)
{
	return texturesInited;
}

JNIEXPORT jint JNICALL Java_com_dallador_android_VLW_SimpleDecoder_glCreateTextures(JNIEnv *env, jclass cls, jint width, jint height)
{
	if (width <= 0 || height <= 0)
		return -1;
	textureWidth = width;
	textureHeight = height;
	texture = realloc(texture, (size_t)width * height * 4);
	texturesInited = 1;
	return 0;
}

/* Uploads the given part of the current frame into the texture. */
JNIEXPORT void JNICALL Java_com_dallador_android_VLW_SimpleDecoder_glUpdateTextures(JNIEnv *env, jclass cls,
		jint x, jint y, jint width, jint height)
{
	if (!texturesInited || rgba == NULL || width > textureWidth || height > textureHeight)
		return;
	for (int row = 0; row < height && y + row < codec->height; row++)
		memcpy(texture + (size_t)row * textureWidth * 4, rgba + ((size_t)(y + row) * codec->width + x) * 4, width * 4);
}

JNIEXPORT void JNICALL Java_com_dallador_android_VLW_SimpleDecoder_glDrawTextures(JNIEnv *env, jclass cls,
		jint x, jint y, jint width, jint height, jint alpha)
{
}
