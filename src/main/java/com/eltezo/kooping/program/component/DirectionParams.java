package com.eltezo.kooping.program.component;

/**
 * Direction settings of a program element. Callers only pass it along (DirectionConfig,
 * VideoPlayer), so it holds no fields.
 */
public class DirectionParams {
}
