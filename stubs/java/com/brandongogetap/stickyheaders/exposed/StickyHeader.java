/* Stand-in for the sticky-headers library (no version is served): marks an item as a section header. */
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
