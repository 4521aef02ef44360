// Stand-in for the report server, which is not had here: a small working one on the JDK's own HTTP
// server. Start: java stubs/server/servidor/ServidorReportes.java PORT FOLDER
// A report is a POST to /reportes whose body is the photo and whose query holds the fields: nombre
// (the photo's file name), email, descripcion, direccion, latitud, longitud. Each report goes into
// FOLDER/N, N a new number: the photo under its name and the fields in reporte.properties.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServidorReportes {
    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Servidor de reportes en el puerto " + args[0] + ", carpeta " + args[1]);
    }

    public static HttpServer iniciar(int puerto, File carpeta) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/reportes", intercambio -> recibir(intercambio, carpeta));
        servidor.start();
        return servidor;
    }

    private static synchronized void recibir(HttpExchange intercambio, File carpeta) throws IOException {
        Properties campos = new Properties();
        String consulta = intercambio.getRequestURI().getRawQuery();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            String[] partes = par.split("=", 2);
            campos.setProperty(URLDecoder.decode(partes[0], UTF_8), partes.length > 1 ? URLDecoder.decode(partes[1], UTF_8) : "");
        }
        int numero = 1;
        while (new File(carpeta, String.valueOf(numero)).exists())
            numero++;
        File reporte = new File(carpeta, String.valueOf(numero));
        reporte.mkdirs();
        Files.copy(intercambio.getRequestBody(), new File(reporte, new File(campos.getProperty("nombre", "foto")).getName()).toPath());
        try (Writer salida = new FileWriter(new File(reporte, "reporte.properties"), UTF_8)) {
            campos.store(salida, null);
        }
        System.out.println("Reporte " + numero + " en " + reporte + ": " + campos);
        byte[] respuesta = ("Reporte " + numero + " recibido").getBytes(UTF_8);
        intercambio.sendResponseHeaders(200, respuesta.length);
        try (OutputStream cuerpo = intercambio.getResponseBody()) {
            cuerpo.write(respuesta);
        }
    }
}
