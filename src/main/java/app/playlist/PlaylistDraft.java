/*
 * One playlist found during migration: its title, raw paths, resolved entries and whether it is
 * the special default list.
 */
package app.playlist;

import com.bridania.inplayer.bean.VideoPlayListBean;

import java.util.ArrayList;

public class PlaylistDraft
{
    public String title;
    public String[] paths;
    public ArrayList<VideoPlayListBean> videos;
    public boolean special;
}
