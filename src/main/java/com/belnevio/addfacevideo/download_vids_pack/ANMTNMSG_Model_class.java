package com.belnevio.addfacevideo.download_vids_pack;

/**
 * One clip of the online list: its name, its URL on the video server and its size.
 */
public class ANMTNMSG_Model_class {
    private final String file_title;
    private final String file_url;
    private final String file_size;

    public ANMTNMSG_Model_class(String file_title, String file_url, String file_size) {
        this.file_title = file_title;
        this.file_url = file_url;
        this.file_size = file_size;
    }

    public String getFile_title() {
        return file_title;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getFile_size() {
        return file_size;
    }
}
