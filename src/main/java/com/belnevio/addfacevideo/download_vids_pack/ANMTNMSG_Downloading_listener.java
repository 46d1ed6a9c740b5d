package com.belnevio.addfacevideo.download_vids_pack;

import java.io.File;

/**
 * Told by ANMTNMSG_Downloading_Task when a download ends or is cancelled.
 */
public interface ANMTNMSG_Downloading_listener {
    void onDownload_Complete(File file, int status);

    void onDownload_Error(File file, int status);
}
