package com.obdelia.aps.mnt.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class MntDto extends BaseDto {
    /**
     * The braces are placeholders filled from a map of URL variables, so each key named here must
     * be supplied by the caller.
     */
    public static final String PATH = "/airport_platform/rest/videoImage?operate=queryVideoImages&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&airport={airport}&terminal={terminal}&value={value}&type={type}";

    //服务标题
    public String title;

    /**
     * 图片URL列表
     */
    public ImageURL[] imageList;

    /**
     * Static, so a JSON mapper builds it through its constructor and imageUrl defaults to an empty
     * string rather than null.
     */
    public static class ImageURL {
        /**
         * 图片URL
         */
        public String imageUrl = "";
    }
}
