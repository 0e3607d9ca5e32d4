/*
 * Handles one license server response on its own thread. An empty response makes it wait a second
 * and start a new check. Otherwise it pulls the license value out of the <response> XML, splits it
 * into id and code, and verifies them against License.key. A failed check clears the release URL
 * root, and a passed check records today as the check day.
 */
package com.jalbemex.frm.utils;

class LicenseCheckThread extends Thread
{
  private final String response;

  LicenseCheckThread(String paramString)
  {
    this.response = paramString;
  }

  public void run()
  {
    if (Utils.isEmpty(this.response))
    {
      // no answer yet: wait a second and ask again
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      License.checkLicense();
      return;
    }
    int i = this.response.indexOf("<response>");
    String str1 = i >= 0 ? this.response.substring(i) : "";
    String str2 = XmlHelper.getTagValue(str1, "license");
    // the license value has the form "<id>_<code>"
    int j = str2.indexOf("_");
    // The split needs an underscore that is neither first nor last, so License.licenseId and
    // licenseCode keep their previous values otherwise; e.g. "A12_XYZ " gives j = 3, id "A12",
    // code "XYZ".
    if ((j > 0) && (j + 1 < str2.length()))
    {
      License.licenseId = str2.substring(0, j);
      License.licenseCode = str2.substring(1 + j).trim();
    }
    if (!License.verify(License.key, License.licenseId, License.licenseCode))
      Constants.URL_ROOT_RELEASE = "";
    else
      License.saveCheckDay(StringHelper.getCurrentDay());
    super.run();
  }
}
