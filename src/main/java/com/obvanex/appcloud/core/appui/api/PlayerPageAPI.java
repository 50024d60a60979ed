package com.obvanex.appcloud.core.appui.api;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.appui.clazz.lyric.DownloadItem;

// TODO issue 5
public class PlayerPageAPI extends BaseApi {
    public PlayerPageAPI(AppcloudActivity ctx) { super(ctx); }
    @Override public String getInterfaceName() { return "playerPage"; }
    public void setPlayItem(DownloadItem item) {}
    public void setStatus(int status) {}
    public void showOrHidePlaylist() {}
    public void showPlayerPage() {}
    public void updateDisplay() {}
}
