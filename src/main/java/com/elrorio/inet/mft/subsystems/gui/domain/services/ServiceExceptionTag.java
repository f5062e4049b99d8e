/*
 * Empty type accepted, and ignored, by ServiceException's package constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.services;

class ServiceExceptionTag {
}
