// Stand-in for the xyzlf share library's ShareEntity (not served by any registry): the article page
// only declares a field of this type and never fills it, so the class holds nothing.
package com.xyzlf.share.library.bean;

public class ShareEntity {
}
