/*
 * Immutable holder for a level's name, version text and id; only name and version have getters,
 * and the list adapter shows them.
 */
package com.belnevio.addfacevideo.vid_list;

/**
 * One level of the level list.
 */
public class ANMTNMSG_DataModel {
    private final String name;
    private final String version;
    private final int id;

    public ANMTNMSG_DataModel(String name, String version, int id) {
        this.name = name;
        this.version = version;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
