package com.k12.teacher.core;

import z.frame.ICommon;

/** Marks the classes that open screens and live classes; they share ICommon. */
public interface IAct extends ICommon {
}
