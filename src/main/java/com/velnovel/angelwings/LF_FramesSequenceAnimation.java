package com.velnovel.angelwings;

/**
 * The type of LF_VideoBackgroundActivity's frame animation field, which nothing uses yet.
 */
public class LF_FramesSequenceAnimation {
}
