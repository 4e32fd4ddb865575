package com.talnolio.liverebel.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.zeroturnaround.zip.ZipEntryCallback;

/**
 * Puts the MD5 checksum of each entry it is given into the map, by entry name.
 */
public class ZipEntriesCheckSumCalculator implements ZipEntryCallback {

  protected final Map checksumsByEntryName;

  public ZipEntriesCheckSumCalculator(Map checksumsByEntryName) {
    this.checksumsByEntryName = checksumsByEntryName;
  }

  public void process(InputStream in, ZipEntry zipEntry) throws IOException {
    checksumsByEntryName.put(zipEntry.getName(), MD5CheckSum.md5Hex(in, null));
  }
}
