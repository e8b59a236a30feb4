/*
 * Lists GPUs through a chain of Redfish lookups and stops at the first stage that prints at least
 * one entry. The stages are, in order: GPU members of Systems/1/Processors, the processors of
 * every system whose id contains UBB, GPU members of a fixed baseboard system, and GPU members of
 * the chassis PCIe devices. Each stage fetches a collection, then fetches and prints the detail
 * resource of each chosen member. gpuEntryCount is shared across the stages and decides whether
 * the next one runs. Only a failed first request sets statusCode to 149; every other outcome,
 * including a count of zero, ends with 0.
 */
package com.velvera.redfish.text.scc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvera.ipmi.text.MOut;
import com.velvera.redfish.RedfishHttpUtils;
import com.velvera.redfish.RedfishTokenCommand;

public class SCCCheckingGPUCommand extends RedfishTokenCommand {
    @Override
    public void runCommand() throws Exception {
        // Counts only detail reads that succeeded and were printed; a stage hands over to the next
        // one whenever this is still zero after it.
        int gpuEntryCount=0;
        String host = RedfishHttpUtils.getUrlIP(config.getIp());
        String URL = "https://"+ host +"/redfish/v1/Systems/1/Processors";
        // The body is read back from the client after each send, so every readTree below must
        // follow its own send and come before the next send.
        int responseCode=sessionLoginClient.send_https_get(URL);
        // Codes 200 through 210 inclusive count as success here and in every later check; only
        // this first check chooses between the 149 failure and the fallbacks.
        if (responseCode>=200 && responseCode<=210){
            ObjectMapper objectMapper = new ObjectMapper();

            JsonNode recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());
            JsonNode rootNode = recvJsonNode.path("Members");

            // If Members is missing or is not an array, the loop is skipped and the count stays
            // zero, which leads straight to the UBB fallback.
            if (rootNode.isArray()) {
                for (JsonNode node : rootNode) {
                    // Members are chosen by substring, so an id such as .../Processors/GPU1
                    // qualifies and a CPU entry is skipped.
                    if (node.path("@odata.id").asText().contains("GPU")){
                        // The opening separator is printed before the detail request, so a failed
                        // detail read leaves a separator with no rows and adds nothing to the
                        // count.
                        MOut.G(this).println("---------------------------------------------------------------------------");
                        // The member's @odata.id is appended directly after the host, so it must
                        // begin with a slash to form a valid URL.
                        URL="https://"+ host +node.path("@odata.id").asText();
                        responseCode=sessionLoginClient.send_https_get(URL);
                        if (responseCode>=200 && responseCode<=210){

                            printProcessor(objectMapper.readTree(sessionLoginClient.getResponseString()));
                            // Incremented only after printing, so the total reports detail reads
                            // that succeeded, not members listed.
                            ++gpuEntryCount;
                        }

                    }
                }
            }
            // Any GPU found here ends the command, so the later fallbacks run only when this stage
            // printed nothing.
            if (gpuEntryCount>0){
                MOut.G(this).println("Total GPU count: "+gpuEntryCount);
                statusCode=0;
                return;
            }


            // No GPU listed under the first system: look for UBB systems
            URL = "https://"+ host +"/redfish/v1/Systems";
            // A failed request for the Systems collection gives no message: the stage is skipped
            // and the count check below decides what runs next.
            responseCode=sessionLoginClient.send_https_get(URL);
            if (responseCode>=200 && responseCode<=210){

                objectMapper = new ObjectMapper();
                recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());
                rootNode = recvJsonNode.path("Members");

                if (rootNode.isArray()) {
                    for (JsonNode node : rootNode) {
                        // Only systems whose @odata.id contains UBB are opened; others, such as
                        // Systems/1, are passed over.
                        if (node.path("@odata.id").asText().contains("UBB")){
                            // Printed once per UBB system; printProcessor closes each processor
                            // table with its own separator, so consecutive tables share one line
                            // between them.
                            MOut.G(this).println("---------------------------------------------------------------------------");
                            // "/Processors" is appended to the system id. Each member of that
                            // collection is then read with the same fields as a single processor
                            // and counts as one entry.
                            URL="https://"+ host +node.path("@odata.id").asText()+"/Processors";
                            responseCode=sessionLoginClient.send_https_get(URL);
                            if (responseCode>=200 && responseCode<=210){
                                // This member list has no isArray check; a missing Members node
                                // iterates as empty, so that system adds nothing to the count.
                                JsonNode processors = objectMapper.readTree(sessionLoginClient.getResponseString()).path("Members");
                                for (JsonNode processor : processors) {
                                    URL="https://"+ host +processor.path("@odata.id").asText();
                                    responseCode=sessionLoginClient.send_https_get(URL);
                                    if (responseCode>=200 && responseCode<=210){

                                        printProcessor(objectMapper.readTree(sessionLoginClient.getResponseString()));
                                        ++gpuEntryCount;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached when the Systems response has no Members array; after the message
                    // the count check still runs.
                    MOut.G(this).println("redfish/v1/Chassis/ connection failed");
                }
            }

            // The total spans all UBB systems together; for example, two systems with four
            // readable processors each print 8.
            if (gpuEntryCount>0){
                MOut.G(this).println("Total GPU count: "+gpuEntryCount);
                statusCode=0;
                return;
            }



            // Next fallback: processors of the HGX baseboard
            URL="https://"+ host +"/redfish/v1/Systems/HGX_Baseboard_0/Processors";
            // A failed request here gives no message and falls through to the next count check.
            responseCode=sessionLoginClient.send_https_get(URL);
            if (responseCode>=200 && responseCode<=210){
                objectMapper = new ObjectMapper();
                recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());
                rootNode = recvJsonNode.path("Members");

                if (rootNode.isArray()) {
                    for (JsonNode node : rootNode) {
                        // Uses the same GPU substring filter as the first stage, applied to the
                        // baseboard's processor members.
                        if (node.path("@odata.id").asText().contains("GPU")) {
                            MOut.G(this).println("---------------------------------------------------------------------------");
                            URL = "https://" + host + node.path("@odata.id").asText();
                            responseCode = sessionLoginClient.send_https_get(URL);
                            if (responseCode >= 200 && responseCode <= 210) {
                                // recvJsonNode is overwritten with each detail body; the loop
                                // keeps walking rootNode, which still holds the collection's
                                // Members array.
                                recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());

                                // Fields are read inline rather than through printProcessor
                                // because this table shows Id instead of ProcessorType, adds
                                // location rows, and uses a resolved vendor.
                                JsonNode id = recvJsonNode.path("Id");

                                JsonNode status = recvJsonNode.path("Status");
                                JsonNode state = status.path("State");
                                JsonNode health = status.path("Health");

                                JsonNode manufacturer = recvJsonNode.path("Manufacturer");
                                JsonNode gpuVendor = recvJsonNode.path("GPUVendor");

                                JsonNode model = recvJsonNode.path("Model");
                                JsonNode firmwareVersion = recvJsonNode.path("FirmwareVersion");
                                JsonNode serialNumber = recvJsonNode.path("SerialNumber");
                                JsonNode partNumber = recvJsonNode.path("PartNumber");

                                JsonNode maxSpeedMHz=recvJsonNode.path("MaxSpeedMHz");

                                // Each level of Location.PartLocation is walked with path, so a
                                // level missing at any depth prints as empty text.
                                JsonNode location = recvJsonNode.path("Location");
                                JsonNode partLocation = location.path("PartLocation");
                                JsonNode locationType = partLocation.path("LocationType");
                                JsonNode serviceLabel = partLocation.path("ServiceLabel");

                                // Vendor: Manufacturer, else GPUVendor, else the OEM GPUVendor
                                String vendor=manufacturer.asText();
                                // Worked cases: a Manufacturer of X keeps X; an empty Manufacturer
                                // with a GPUVendor of Y gives Y; if both are empty, the vendor
                                // comes from the object under Oem, whose GPUVendor is empty text
                                // when absent.
                                if ("".equals(vendor) && !"".equals(gpuVendor.asText()))
                                    vendor=gpuVendor.asText();
                                else if ("".equals(vendor) && "".equals(gpuVendor.asText())) {
                                    JsonNode oem = recvJsonNode.path("Oem");
                                    if (oem!=null) {
                                        JsonNode smc = oem.path("Velvera");
                                        if (smc != null) {
                                            vendor = smc.path("GPUVendor").asText();
                                        }
                                    }
                                }
                                StringBuffer buffer = new StringBuffer();
                                // MaxSpeedMHz has " MHz" appended after asText, so a missing speed
                                // still prints the suffix on its own.
                                buffer.append(String.format(" %-25s | %-45s |\n", "Item", id.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "State", state.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "Health", health.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "Model", model.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "MaxSpeedMHz", maxSpeedMHz.asText()+" MHz"))
                                        .append(String.format(" %-25s | %-45s |\n", "PartNumber", partNumber.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "SerialNumber", serialNumber.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "Manufacturer", vendor))
                                        .append(String.format(" %-25s | %-45s |\n", "LocationType", locationType.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "ServiceLabel", serviceLabel.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "FirmwareVersion", firmwareVersion.asText()));

                                MOut.G(this).print(buffer.toString());
                                MOut.G(this).println("---------------------------------------------------------------------------");
                                // Incremented only after the table is printed, which keeps the
                                // first stage's rule that only successful detail reads are
                                // counted.
                                ++gpuEntryCount;
                            }
                        }
                    }
                }
            }


            // When the baseboard lists no GPU member, or its request fails, control falls through
            // to the PCIe device list.
            if (gpuEntryCount>0){
                MOut.G(this).println("Total GPU count: "+gpuEntryCount);
                statusCode=0;
                return;
            }


            // Last fallback: GPUs listed as PCIe devices of the chassis
            URL="https://"+ host +"/redfish/v1/Chassis/1/PCIeDevices";
            // The chassis PCIe device collection is the last source and is read only when all
            // three earlier stages printed nothing.
            responseCode=sessionLoginClient.send_https_get(URL);
            if (responseCode>=200 && responseCode<=210) {
                objectMapper = new ObjectMapper();
                recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());
                rootNode = recvJsonNode.path("Members");

                if (rootNode.isArray()) {
                    for (JsonNode node : rootNode) {
                        // Selection depends only on GPU appearing in the device's @odata.id; the
                        // device body is not read before the choice is made.
                        if (node.path("@odata.id").asText().contains("GPU")) {
                            MOut.G(this).println("---------------------------------------------------------------------------");
                            URL = "https://" + host + node.path("@odata.id").asText();
                            responseCode = sessionLoginClient.send_https_get(URL);
                            if (responseCode >= 200 && responseCode <= 210) {
                                recvJsonNode = objectMapper.readTree(sessionLoginClient.getResponseString());

                                JsonNode id = recvJsonNode.path("Id");

                                JsonNode status = recvJsonNode.path("Status");
                                JsonNode state = status.path("State");
                                JsonNode health = status.path("Health");

                                JsonNode manufacturer = recvJsonNode.path("Manufacturer");
                                JsonNode gpuVendor = recvJsonNode.path("GPUVendor");

                                JsonNode model = recvJsonNode.path("Model");
                                JsonNode firmwareVersion = recvJsonNode.path("FirmwareVersion");
                                JsonNode serialNumber = recvJsonNode.path("SerialNumber");
                                JsonNode partNumber = recvJsonNode.path("PartNumber");

                                // PCIe devices report link fields instead of speed and location:
                                // the current and maximum PCIe type and lane counts, all read from
                                // the PCIeInterface object.
                                JsonNode pcieInterface = recvJsonNode.path("PCIeInterface");
                                JsonNode pcieType=pcieInterface.path("PCIeType");
                                JsonNode maxPCIeType=pcieInterface.path("MaxPCIeType");
                                JsonNode lanesInUse=pcieInterface.path("LanesInUse");
                                JsonNode maxLanes=pcieInterface.path("MaxLanes");

                                // Vendor: Manufacturer, else GPUVendor, else the OEM GPUVendor
                                String vendor=manufacturer.asText();
                                // Uses the same three-step vendor choice as the baseboard stage,
                                // written out again here, so both tables resolve Manufacturer
                                // alike only while the two copies match.
                                if ("".equals(vendor) && !"".equals(gpuVendor.asText()))
                                    vendor=gpuVendor.asText();
                                else if ("".equals(vendor) && "".equals(gpuVendor.asText())) {
                                    JsonNode oem = recvJsonNode.path("Oem");
                                    if (oem!=null) {
                                        JsonNode smc = oem.path("Velvera");
                                        if (smc != null) {
                                            vendor = smc.path("GPUVendor").asText();
                                        }
                                    }
                                }
                                StringBuffer buffer = new StringBuffer();
                                // This table leaves out the MaxSpeedMHz and location rows and ends
                                // with the four PCIe link rows.
                                buffer.append(String.format(" %-25s | %-45s |\n", "Item", id.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "State", state.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "Health", health.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "Model", model.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "PartNumber", partNumber.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "SerialNumber", serialNumber.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "Manufacturer", vendor))
                                        .append(String.format(" %-25s | %-45s |\n", "FirmwareVersion", firmwareVersion.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "PCIeType", pcieType.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "MaxPCIeType", maxPCIeType.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "LanesInUse", lanesInUse.asText()))
                                        .append(String.format(" %-25s | %-45s |\n", "MaxLanes", maxLanes.asText()));

                                MOut.G(this).print(buffer.toString());
                                MOut.G(this).println("---------------------------------------------------------------------------");
                                ++gpuEntryCount;
                            }
                        }
                    }
                }


                // A zero count, or a failed PCIe request, falls through to the closing statements
                // below, which print the total and also set statusCode to 0.
                if (gpuEntryCount>0){
                    MOut.G(this).println("Total GPU count: "+gpuEntryCount);
                    statusCode=0;
                    return;
                }
            }
            // Reached only with a count of zero, so it prints "Total GPU count: 0" and still
            // reports success.
            MOut.G(this).println("Total GPU count: "+gpuEntryCount);
            statusCode=0;
            return;
        }else{
            // Only a failure of the very first collection request lands here, and no fallback is
            // tried in that case.
            MOut.G(this).println("redfish/v1/Systems/1/Processors"+" connection failed");
            statusCode=149;
        }

    }

    // Prints one processor's rows and the closing separator, read from its detail response.
    private void printProcessor(JsonNode recvJsonNode) {
        // Reads from a processor detail body; every field here except FirmwareVersion uses path,
        // so a field that is absent prints as empty text.
        JsonNode status = recvJsonNode.path("Status");
        JsonNode state = status.path("State");
        JsonNode health = status.path("Health");
        JsonNode model = recvJsonNode.path("Model");
        JsonNode partNumber=recvJsonNode.path("PartNumber");
        JsonNode serialNumber=recvJsonNode.path("SerialNumber");
        // findPath, unlike path, searches the whole tree and returns the first FirmwareVersion
        // found at any depth, so a value nested under another object is still shown.
        JsonNode firmwareVersion=recvJsonNode.findPath("FirmwareVersion");
        JsonNode processorType=recvJsonNode.path("ProcessorType");
        JsonNode Manufacturer=recvJsonNode.path("Manufacturer");
        JsonNode maxSpeedMHz=recvJsonNode.path("MaxSpeedMHz");

        StringBuffer buffer = new StringBuffer();
        // The rows start with ProcessorType, whereas the inline baseboard table starts with Item.
        buffer.append(String.format(" %-25s | %-45s |\n","ProcessorType",processorType.asText()))
                .append(String.format(" %-25s | %-45s |\n","State",state.asText()))
                .append(String.format(" %-25s | %-45s |\n","Health",health.asText()))
                .append(String.format(" %-25s | %-45s |\n","Model",model.asText()))
                .append(String.format(" %-25s | %-45s |\n","MaxSpeedMHz",maxSpeedMHz.asText()+" MHz"))
                .append(String.format(" %-25s | %-45s |\n","PartNumber",partNumber.asText()))
                .append(String.format(" %-25s | %-45s |\n","SerialNumber",serialNumber.asText()))
                .append(String.format(" %-25s | %-45s |\n","Manufacturer",Manufacturer.asText()))
                .append(String.format(" %-25s | %-45s |\n","FirmwareVersion",firmwareVersion.asText()));
        MOut.G(this).print(buffer.toString());
        // Closes the table; printing the opening separator is left to the caller, which does it
        // before the detail request.
        MOut.G(this).println("---------------------------------------------------------------------------");
    }
}
