/*
 * Carries a version check reply (version number, force-update flag as a string, download URL,
 * release notes) plus PATH, a URL template with braced placeholders.
 */
package com.obdelia.aps.set.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class CheckUpdateDto extends BaseDto{

    public String versonNo;        //版本号
    public String forceUpdate ;  //是否强制升级
    public String downloadUrl; //更新url
    public String releasNotes;    //发布日志

    public static final String PATH = "/airport_platform/rest/personalCenter?operate=checkUpdate&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&clientOs={clientOs}&versionName={versionName}";
}
