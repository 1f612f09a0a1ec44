/*
 * Mutable holder for one network response: raw bytes, timing, identifiers, response headers, and
 * degrade and cloud-request flags.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class NetResult {
    public int mTime;
    public byte mResults[];
    public boolean isdegrade;
    public String gsid;
    public String mCSID;
    public boolean needRequestCloud = false;
    public Map<String,List<String>> headersMap;


}
