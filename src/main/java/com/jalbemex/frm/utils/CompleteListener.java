/*
 * Receives a finished network request's response text and passes it to License.handleResponse,
 * unless License.checkThread has already been interrupted.
 */
package com.jalbemex.frm.utils;

import com.jalbemex.frm.network.NetworkTask.OnNetworkTaskCompleteListener;

class CompleteListener
  implements OnNetworkTaskCompleteListener
{
  @Override
  public void onNetworkTaskComplete(String paramString)
  {
    if (!License.checkThread.isInterrupted())
      License.handleResponse(paramString);
  }
}
