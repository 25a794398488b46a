// Stand-in for the Cosmic platform's MetadataService: the metadata service, giving a form's client metadata as JSON.
package kd.bos.service.metadata;

public interface MetadataService {
    String loadClientFormMeta(String formNumber);
}
