/*
 * Request helpers for the live module. Each method packs its ids into a map, wraps it with the
 * action name through Request.getParams, posts it through LiveApi and maps the reply with
 * MapParseResult. A non-"000" code therefore reaches the subscriber as ApiException rather than as
 * a value.
 */
package com.norrivia.live.api;

import com.norrivia.Norrivia;
import com.norrivia.app.ConfigApp;
import com.norrivia.http.MapParseResult;
import com.norrivia.http.Request;
import com.norrivia.live.entity.Live;
import com.norrivia.live.entity.LiveDetailEntity;
import com.norrivia.live.entity.Video;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 直播模块的请求（app/v1/dlive）
 */
public class LiveDao {

    /**
     * Builds the API proxy on every call from the configured base URL.
     */
    private static LiveApi api() {
        return Norrivia.getInstance().providesNorriviaApi(ConfigApp.getInstance().getUrl_api(), LiveApi.class);
    }

    /**
     * 直播详情
     */
    public static Observable<LiveDetailEntity> getlivedetail(String liveid) {
        Map<String, String> map = new HashMap<>();
        map.put("liveid", liveid);
        return api().dlive(Request.getParams("getlivedetail", map))
                .map(new MapParseResult<LiveDetailEntity>(LiveDetailEntity.class));
    }

    /**
     * 报名直播，返回报名后的直播状态
     */
    public static Observable<Live> signuplive(String liveid) {
        Map<String, String> map = new HashMap<>();
        map.put("liveid", liveid);
        return api().dlive(Request.getParams("signuplive", map))
                .map(new MapParseResult<Live>(Live.class));
    }

    /**
     * 视频详情（含播放地址）；协会视频带 appid
     */
    public static Observable<Video> getvideodetail(String videoid, String appid) {
        Map<String, String> map = new HashMap<>();
        map.put("videoid", videoid);
        // appid is sent only when it is given; without it the field is absent rather than empty.
        if (appid != null) {
            map.put("appid", appid);
        }
        return api().video(Request.getParams("getvideodetail", map))
                .map(new MapParseResult<Video>(Video.class));
    }
}
