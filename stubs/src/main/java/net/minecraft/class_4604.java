package net.minecraft;

/** Frustum: the camera's view volume (the stand-in culls nothing). */
public class class_4604 {
}
