/*
 * Response for the companyPhones query; PATH holds the query template, and each list entry pairs a
 * company name with a phone number.
 */
package com.obdelia.aps.srv.dto;

import com.obdelia.aps.comm.dto.BaseDto;

public class AirlineDto extends BaseDto {
  public static final String PATH = "/airport_platform/rest/airService?operate=companyPhones&deviceToken={deviceToken}&userId={userId}&sessionId={sessionId}&companyType={companyType}";
  
  public PhoneInfo[] list;
  
  public static class PhoneInfo {
    public String companyName;
    public String tel;
  }
}
