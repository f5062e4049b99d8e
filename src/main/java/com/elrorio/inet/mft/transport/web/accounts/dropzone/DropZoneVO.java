/*
 * Carries a drop zone's name, mapped virtual directory and access URI for the web layer. valueOf
 * builds one from a descriptor. Converter fixes a domain and base URI so the same conversion can
 * run as a function over many descriptors.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequests;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

import java.net.URI;

@SuppressObfuscation
public class DropZoneVO {

    private String name;
    private String mappedPath;
    private URI uri;

    public static DropZoneVO valueOf(DropZoneDescriptor descriptor, String domain, URI baseUri) {
        DropZoneVO vo = new DropZoneVO();
        vo.name = descriptor.getZoneName();
        vo.mappedPath = descriptor.getVirtualZoneDirectory();
        vo.uri = baseUri.resolve(URI.create(DropZoneRequests.formatSessionKey(domain, vo.name)));
        return vo;
    }

    public String getName() {
        return name;
    }

    public String getMappedPath() {
        return mappedPath;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * Holds the domain and base URI so that every evaluate call produces a URI under the same
     * base.
     */
    public static class Converter extends UnaryFunction<DropZoneDescriptor, DropZoneVO> {

        private final String domain;
        private final URI baseUri;

        public Converter(String domain, URI baseUri) {
            this.domain = domain;
            this.baseUri = baseUri;
        }

        @Override
        public DropZoneVO evaluate(DropZoneDescriptor value) {
            return DropZoneVO.valueOf(value, domain, baseUri);
        }
    }
}
