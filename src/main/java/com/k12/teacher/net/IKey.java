package com.k12.teacher.net;

/** Marks the classes that send requests to the gateway. */
public interface IKey {
}
