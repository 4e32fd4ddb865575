package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffClass;

public interface DiffClassLoader {

    DiffClass loadClass(String name);
}
