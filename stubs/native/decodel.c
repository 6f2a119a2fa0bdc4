/*
 * Stand-in for the vendor's video decoder (libdecodel): the two natives of VideoView that the app
 * calls. It decodes the stand-in camera's frames (frame.h) into an RGB565 picture whose pattern
 * moves with the frame number, so that each frame gives another picture.
 */
#include <jni.h>
#include <string.h>
#include "frame.h"

static int width, height;

JNIEXPORT jint JNICALL Java_x_Studio_UI_J_VideoView_InitDecode(JNIEnv *env, jobject self,
        jint encode, jint w, jint h) {
    width = w;
    height = h;
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_UI_J_VideoView_DoDecode(JNIEnv *env, jobject self,
        jint encode, jbyteArray frame, jint length, jbyteArray pixels) {
    if (frame == NULL || pixels == NULL || length < FRAME_HEADER || width <= 0 || height <= 0)
        return -1;
    unsigned char head[FRAME_HEADER];
    (*env)->GetByteArrayRegion(env, frame, 0, FRAME_HEADER, (jbyte *) head);
    if (memcmp(head, FRAME_MAGIC, 4) != 0)
        return -1;
    unsigned int number = head[4] | head[5] << 8 | head[6] << 16 | (unsigned int) head[7] << 24;
    unsigned int channel = head[8];
    jsize size = (*env)->GetArrayLength(env, pixels);
    if (size < width * height * 2)
        return -1;
    unsigned char *out = (unsigned char *) (*env)->GetByteArrayElements(env, pixels, NULL);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            unsigned int r = ((x + number * 4) >> 3) & 31;
            unsigned int g = ((y + number * 2) >> 2) & 63;
            unsigned int b = (channel * 4 + number) & 31;
            unsigned int rgb = r << 11 | g << 5 | b;
            out[(y * width + x) * 2] = rgb & 0xff;
            out[(y * width + x) * 2 + 1] = rgb >> 8;
        }
    }
    (*env)->ReleaseByteArrayElements(env, pixels, (jbyte *) out, 0);
    return 0;
}
