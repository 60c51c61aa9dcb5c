/*
 * Stand-in for the MovieMediaGenerator native library (com.calmelio.ctm.util.MovieMediaGenerator):
 * builds a minimal QuickTime reference movie, a 'moov' atom holding one reference movie record
 * ('rmra'/'rmda') whose data reference ('rdrf', type 'url ') is each given URL. The player opens
 * the referenced stream itself; the sizes are not part of such a record and are not used.
 * Built by the Maven build with gcc into <data folder>/bin/libMovieMediaGenerator.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct { unsigned char *data; size_t size; } buffer;

static void put32(buffer *b, size_t at, unsigned long v)
{
	b->data[at] = (unsigned char)(v >> 24); b->data[at + 1] = (unsigned char)(v >> 16);
	b->data[at + 2] = (unsigned char)(v >> 8); b->data[at + 3] = (unsigned char)v;
}

static void append(buffer *b, const void *bytes, size_t n)
{
	b->data = realloc(b->data, b->size + n);
	memcpy(b->data + b->size, bytes, n);
	b->size += n;
}

/* opens an atom: size placeholder and type; answers where its size goes */
static size_t open_atom(buffer *b, const char *type)
{
	size_t at = b->size;
	append(b, "\0\0\0\0", 4);
	append(b, type, 4);
	return at;
}

static void close_atom(buffer *b, size_t at)
{
	put32(b, at, (unsigned long)(b->size - at));
}

static void value32(buffer *b, unsigned long v)
{
	append(b, "\0\0\0\0", 4);
	put32(b, b->size - 4, v);
}

/* one 'rmda' record: the URL (NUL-terminated) and the quality of the alternative */
static void record(JNIEnv *env, buffer *b, jstring url, unsigned long quality)
{
	const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
	size_t rmda = open_atom(b, "rmda");
	size_t rdrf = open_atom(b, "rdrf");
	value32(b, 0);
	append(b, "url ", 4);
	value32(b, (unsigned long)strlen(chars) + 1);
	append(b, chars, strlen(chars) + 1);
	close_atom(b, rdrf);
	size_t rmqu = open_atom(b, "rmqu");
	value32(b, quality);
	close_atom(b, rmqu);
	close_atom(b, rmda);
	(*env)->ReleaseStringUTFChars(env, url, chars);
}

static jbyteArray movie(JNIEnv *env, jstring first, jstring second, unsigned long quality)
{
	buffer b = { NULL, 0 };
	size_t moov = open_atom(&b, "moov");
	size_t rmra = open_atom(&b, "rmra");
	if (first != NULL)
		record(env, &b, first, quality);
	if (second != NULL)
		record(env, &b, second, quality);
	close_atom(&b, rmra);
	close_atom(&b, moov);
	jbyteArray result = (*env)->NewByteArray(env, (jsize)b.size);
	(*env)->SetByteArrayRegion(env, result, 0, (jsize)b.size, (const jbyte *)b.data);
	free(b.data);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_calmelio_ctm_util_MovieMediaGenerator_generateMovieMediaFile(JNIEnv *env, jobject self,
	jstring url, jstring codec, jboolean enableAudio, jboolean enableVideo, jboolean enableIndex, jint quality, jint startTime,
	jint width, jint height, jint maxWidth, jint maxHeight)
{
	return movie(env, url, NULL, (unsigned long)quality);
}

JNIEXPORT jbyteArray JNICALL Java_com_calmelio_ctm_util_MovieMediaGenerator_generateStreamingFile(JNIEnv *env, jobject self,
	jstring avSdpUrl, jstring dataSdpUrl, jint width, jint height, jint maxWidth, jint maxHeight)
{
	return movie(env, avSdpUrl, dataSdpUrl, 0);
}
