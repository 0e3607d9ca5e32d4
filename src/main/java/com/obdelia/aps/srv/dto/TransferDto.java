/*
 * Response for the showFlow query on an inbound and a transfer flight number plus a flight type;
 * it carries one URL, not a list.
 */
package com.obdelia.aps.srv.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class TransferDto extends BaseDto {
  public static final String PATH = "/airport_platform/rest/airService?operate=showFlow&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&flightFromNo={flightFromNo}&flightTransNo={flightTransNo}&flightType={flightType}";
  
  public String returnUrl;
}
