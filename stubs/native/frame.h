/*
 * The stand-in camera's own frame format, shared by the platform stand-in (libchinalink), which
 * sends frames, and the decoder stand-in (libdecodel), which turns them into pictures:
 *   bytes 0-3  magic "SCF1"
 *   bytes 4-7  frame number, little-endian
 *   byte  8    channel
 *   byte  9    1 on a key frame
 *   bytes 10-  the device id, as text
 */
#define FRAME_MAGIC "SCF1"
#define FRAME_HEADER 10
#define FRAME_MAX 64
