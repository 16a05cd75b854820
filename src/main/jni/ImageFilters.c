/*
 * ImageFilters: the pixel work of the effects (Main/EffectApplier). Each effect changes an int[] of
 * ARGB pixels in place and keeps their alpha. Effects by number: 0 grey, 1 sepia, 2 negative,
 * 3 brighter, 4 darker, 5 cool (bluer); any other number leaves the pixels as they are.
 */
#include <jni.h>

static int clamp(int value) {
    return value < 0 ? 0 : (value > 255 ? 255 : value);
}

JNIEXPORT void JNICALL Java_com_rallarel_imageLib_Main_EffectApplier_filter(JNIEnv *env, jclass cls,
        jintArray pixels, jint width, jint height, jint effect) {
    jsize count = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (p == NULL)
        return;
    if ((jlong) width * height < count)
        count = width * height;
    for (jsize i = 0; i < count; i++) {
        unsigned int argb = (unsigned int) p[i];
        int a = argb >> 24, r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        int grey, nr = r, ng = g, nb = b;
        switch (effect) {
        case 0:
            grey = (r * 299 + g * 587 + b * 114) / 1000;
            nr = ng = nb = grey;
            break;
        case 1:
            nr = (r * 393 + g * 769 + b * 189) / 1000;
            ng = (r * 349 + g * 686 + b * 168) / 1000;
            nb = (r * 272 + g * 534 + b * 131) / 1000;
            break;
        case 2:
            nr = 255 - r;
            ng = 255 - g;
            nb = 255 - b;
            break;
        case 3:
            nr = r + 40;
            ng = g + 40;
            nb = b + 40;
            break;
        case 4:
            nr = r - 40;
            ng = g - 40;
            nb = b - 40;
            break;
        case 5:
            nr = r - 20;
            nb = b + 40;
            break;
        }
        p[i] = (jint) (((unsigned int) a << 24) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}
