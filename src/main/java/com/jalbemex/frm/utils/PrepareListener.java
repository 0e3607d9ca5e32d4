/*
 * No-op prepare callback for network tasks; it does nothing before a request starts.
 */
package com.jalbemex.frm.utils;

import com.jalbemex.frm.network.NetworkTask.OnNetworkTaskPrepareListener;

class PrepareListener
  implements OnNetworkTaskPrepareListener
{
  @Override
  public void onNetworkTaskPrepare()
  {
  }
}
