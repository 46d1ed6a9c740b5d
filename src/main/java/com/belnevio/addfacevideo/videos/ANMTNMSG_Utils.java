package com.belnevio.addfacevideo.videos;

/**
 * Paths handed between the screens and the video tasks.
 */
public class ANMTNMSG_Utils {
    /** The face to lay over the clip: .temp/img.png, written by the face choice or the crop. */
    public static String image_path;
    /** The finished clip that ANMTNMSG_Preview_Process plays when started without "path". */
    public static String prev_path;
    /** The clip's sound, .temp/sound.mp3, written by ANMTNMSG_Videosa. */
    public static String music_path;
}
