/*
 * Stand-in for the app's bundled libffmpeg.so: it holds no code of its own and only links
 * Debian's FFmpeg libraries (libavformat, libavcodec, libswscale, libavutil), which
 * libsimpledecoder.so decodes with.
 */
