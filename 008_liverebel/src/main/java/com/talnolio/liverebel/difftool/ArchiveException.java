/*
 * Unchecked error that Main treats as a reason to skip an input file.
 */
package com.talnolio.liverebel.difftool;

public class ArchiveException extends RuntimeException {
  
  private static final long serialVersionUID = 1L;
  
  public ArchiveException(String message) {
    super(message);
  }
}
