/*
 * CallStatus plus an optional VendorInfo. isCascaded holds only when vendor info is set and the
 * inherited state is Connected; the setter and the check are package-private.
 */
package com.calmelio.ctm.conference.sds;

import com.calmelio.ctm.conference.CallStatus;
import com.calmelio.ctm.conference.ICallStatus;
import com.calmelio.ctm.conference.VendorInfo;

public class CascadeCallStatus extends CallStatus {

  public CascadeCallStatus() {
  }

  public CascadeCallStatus(ICallStatus.State state) {
    super(state);
  }

  public VendorInfo getVendorInfo() {
    return m_VendorInfo;
  }

  boolean isCascaded() {
    return (null != m_VendorInfo && getState() == ICallStatus.State.Connected);
  }

  void setVendorInfo(final VendorInfo vendorInfo) {
    m_VendorInfo = vendorInfo;
  }

  private VendorInfo m_VendorInfo;
}
